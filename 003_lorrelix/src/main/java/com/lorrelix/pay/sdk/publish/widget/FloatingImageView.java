/*
 * Shows a draggable floating icon whose placement follows the device's tilt and is kept in
 * preferences. Accelerometer events reach onSensorChanged, which maps the tilt angle to one of
 * four DIRECTION_ values. onTouch shifts the shared Position by raw pointer deltas, reports each
 * move to the PositionListener and saves on release. Stored coordinates use an upright frame:
 * loadPosition converts them with toScreenPosition and savePosition converts back with
 * toSavedPosition. release must be called to unregister the sensor listener and lower
 * instanceCount.
 */
package com.lorrelix.pay.sdk.publish.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;

class FloatingImageView extends ImageView implements SensorEventListener, View.OnTouchListener {
    static int instanceCount = 0;
    private static final String KEY_X = "floating_x";
    private static final String KEY_Y = "floating_y";
    private static final String KEY_ORIENTATION = "floating_o";

    private static final int MODE_0 = 0;
    private static final int MODE_1 = 1;
    private static final int MODE_2 = 2;

    private static final int MODE_NONE = -1;
    private float lastRawX;
    private float lastRawY;
    private float downX;

    /**
     * Static, so one flag is shared by all instances; each ACTION_DOWN resets it.
     */
    private static boolean dragging = false;

    protected static final int DIRECTION_UP = 1;
    protected static final int DIRECTION_LEFT = 2;
    protected static final int DIRECTION_DOWN = 3;
    protected static final int DIRECTION_RIGHT = 4;
    protected int orientation = DIRECTION_UP;

    private SensorManager sm;
    private PositionListener moveListener;
    private Position position;

    public FloatingImageView(Context context) {
        super(context);
        instanceCount++;
        init();
    }

    private void init() {
        loadPosition();
        sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

        if (sm != null) {
            Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        // Returning true consumes the long press, so lifting the finger afterwards does not also
        // fire a click; FloatingWindowManager may replace this listener.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        setFocusable(true);
        setOnTouchListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent e) {
        int R = 4;
        float x, y, z;

        x = -e.values[0];
        y = -e.values[1];
        z = -e.values[2];

        int degree = -1;
        // A direction is computed only when 4(x² + y²) > z², that is, when the screen is tipped
        // more than about 26.6 degrees (arctan 0.5) from flat. Flatter readings leave degree at
        // -1, which falls to DIRECTION_UP.
        if (R * (x * x + y * y) > z * z) {
            double rad = Math.atan2(-y, x);
            // Converts to degrees clockwise from the top. A phone held upright reports values[1] ≈
            // 9.8, so y ≈ -9.8, atan2(9.8, 0) = π/2 and degree = 90 - 90 = 0.
            degree = 90 - Math.round((float) rad * (float) (180 / Math.PI));
            while (degree >= 360) {
                degree -= 360;
            }
            while (degree < 0) {
                degree += 360;
            }
        }

        // Each 90-degree band is centred on 90, 180 or 270. Everything above 315 or up to 45, plus
        // the flat case -1, maps to DIRECTION_UP.
        if (degree > 45 && degree <= 135) {
            setOrientation(DIRECTION_RIGHT);
        } else if (degree > 135 && degree <= 225) {
            setOrientation(DIRECTION_DOWN);
        } else if (degree > 225 && degree <= 315) {
            setOrientation(DIRECTION_LEFT);
        } else {
            setOrientation(DIRECTION_UP);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The return value is the dragging flag. A touch that moved far enough is consumed and
        // does not click, while a short tap returns false and still reaches the click listener.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downX = motionEvent.getX();
                lastRawX = motionEvent.getRawX();
                lastRawY = motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal movement inside the view, measured against the double-tap slop,
                // decides dragging; purely vertical moves still move the icon.
                dragging = Math.abs(downX - motionEvent.getX()) >= ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();
                position.x += motionEvent.getRawX() - lastRawX;
                position.y += motionEvent.getRawY() - lastRawY;
                if (moveListener != null) {
                    moveListener.onPositionChanged(position, true);
                }
                lastRawX = motionEvent.getRawX();
                lastRawY = motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                boolean wasDragging = dragging;
                dragging = false;
                savePosition();
                return wasDragging;
        }
        return dragging;
    }

    private void setOrientation(int orientation) {
        // Writing only on a change avoids a preference write for every sensor event at the UI
        // rate.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            if (position != null) {
                position.orientation = orientation;
            }
            SharedPreferencesUtil.putData(KEY_ORIENTATION, this.orientation);
        }
    }

    private void loadPosition() {
        Position position = new Position();
        // First run falls back to (20, 20) and orientation 1, which is DIRECTION_UP; the casts
        // expect Integer values.
        position.x = (Integer) SharedPreferencesUtil.getData(KEY_X, 20);
        position.y = (Integer) SharedPreferencesUtil.getData(KEY_Y, 20);
        position.orientation = (Integer) SharedPreferencesUtil.getData(KEY_ORIENTATION, 1);
        this.position = toScreenPosition(position);
    }

    private void savePosition() {
        // x and y are stored in the upright frame, while the orientation written is the current
        // screen one, which toScreenPosition reads back on the next load.
        Position position = toSavedPosition(this.position);
        SharedPreferencesUtil.putData(KEY_X, position.x);
        SharedPreferencesUtil.putData(KEY_Y, position.y);
        SharedPreferencesUtil.putData(KEY_ORIENTATION, this.position.orientation);
    }

    public void setMoveListener(PositionListener listener) {
        this.moveListener = listener;
    }


    public void notifyPositionChanged() {
        if (moveListener != null) {
            DisplayMetrics metrics = getDisplayMetrics2();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            // save is false, so FloatingWindowManager only copies the coordinates into its layout
            // params without updating the window.
            moveListener.onPositionChanged(position, false);
        }
    }

    class Position {
        int x;
        int y;
        int orientation;

        @Override
        public String toString() {
            return "(x,y)=(" + x + "," + y + ")";
        }
    }

    public interface PositionListener {
        void onPositionChanged(Position position, boolean save);
    }


    /**
     * 转换成实际存储的坐标
     */
    private Position toSavedPosition(Position position) {
        // Rotates screen coordinates back to the upright frame; for example, DIRECTION_DOWN on a
        // 1080 × 1920 display stores screen (100, 300) as (980, 1620).
        Position result = new Position();
        DisplayMetrics metrics = getDisplayMetrics2();
        result.orientation = DIRECTION_UP;
        switch (position.orientation) {
            case DIRECTION_LEFT:
                result.y = position.x;
                result.x = metrics.heightPixels - position.y;
                break;
            case DIRECTION_RIGHT:
                result.y = metrics.widthPixels - position.x;
                result.x = position.y;
                break;
            case DIRECTION_DOWN:
                result.x = metrics.widthPixels - position.x;
                result.y = metrics.heightPixels - position.y;
                break;
            default:
                result.x = position.x;
                result.y = position.y;
                break;
        }
        return result;
    }

    /**
     * 存储的位置转换成显示的
     */
    private Position toScreenPosition(Position savedPosition) {
        // Inverse of toSavedPosition for each direction; for example, DIRECTION_LEFT on a 1080 ×
        // 1920 display turns stored (100, 300) into screen (300, 1820).
        Position result = new Position();
        DisplayMetrics metrics = getDisplayMetrics2();
        result.orientation = savedPosition.orientation;
        switch (savedPosition.orientation) {
            case DIRECTION_LEFT:
                result.x = savedPosition.y;
                result.y = metrics.heightPixels - savedPosition.x;
                break;
            case DIRECTION_RIGHT:
                result.x = metrics.widthPixels - savedPosition.y;
                result.y = savedPosition.x;
                break;
            case DIRECTION_DOWN:
                result.x = metrics.widthPixels - savedPosition.x;
                result.y = metrics.heightPixels - savedPosition.y;
                break;
            default:
                result.x = savedPosition.x;
                result.y = savedPosition.y;
                break;
        }
        // A stored value larger than the current display, such as one saved on a bigger screen,
        // goes negative here and is clamped to zero.
        if (result.x < 0) {
            result.x = 0;
        }
        if (result.y < 0) {
            result.y = 0;
        }
        return result;
    }

    public DisplayMetrics getDisplayMetrics2() {
        return this.getContext().getResources().getDisplayMetrics();
    }


    void release() {
        if (sm != null) {
            sm.unregisterListener(this);
        }
        if (instanceCount > 0) {
            instanceCount--;
        }
    }


}
