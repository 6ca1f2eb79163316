/*
 * Builds the content of the floating ad window. It inflates the list layout, fills a three-column
 * grid from an AdItem list cached in shared preferences, and sizes the window in dp from the item
 * count. Touch moves are summed into a WindowPosition and pushed to a PositionListener. The
 * accelerometer picks which screen edge is down, and that side is persisted. The constructor
 * registers the sensor and raises popCount, so each instance needs a matching release call.
 */
package com.lorrelix.pay.sdk.publish.v2;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.abc.def.ghi.Utils;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.api.model.AdItem;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;

import java.util.List;

class AdPopView extends FrameLayout implements SensorEventListener, View.OnTouchListener {

    /**
     * Receives every drag step and the explicit notifyPositionChanged call.
     */
    private PositionListener positionListener;

    /**
     * View-relative x at ACTION_DOWN, used only for the drag threshold.
     */
    private float touchDownX;
    /**
     * Last raw screen coordinates; they are refreshed after each move so every step adds only the
     * new delta.
     */
    private float touchRawX;
    private float touchRawY;

    private Activity activity;
    /**
     * Current window offset in pixels, changed in place by dragging.
     */
    private WindowPosition position;
    private SensorManager sensorManager;

    private Res res;
    /**
     * Set only when init runs to its end without an early return.
     */
    private boolean initialized = false;
    private AdGridAdapter adapter;

    /**
     * One of the SIDE_* constants, chosen from the accelerometer reading.
     */
    protected int side = SIDE_BOTTOM;
    protected static final int SIDE_BOTTOM = 1;
    protected static final int SIDE_LEFT = 2;
    protected static final int SIDE_TOP = 3;
    protected static final int SIDE_RIGHT = 4;

    private static final int ROTATION_0 = 0;
    private static final int ROTATION_90 = 1;
    private static final int ROTATION_180 = 2;
    /**
     * Marks a reading too flat to give an angle; it ends up as SIDE_BOTTOM.
     */
    private static final int ROTATION_UNKNOWN = -1;
    private static final String KEY_X = "ad_x";
    private static final String KEY_Y = "ad_y";
    private static final String KEY_ORIENTATION = "ad_o";

    /**
     * Built once when the class loads, so PaySdkFacade.appId must already be set by then. Each app
     * id gets its own cached list.
     */
    private static final String ADAPTER_LIST_KEY = "ad_list_key_" + PaySdkFacade.appId;

    /**
     * Static, so every instance shares one drag flag.
     */
    private static boolean dragging;
    /**
     * Live-instance count: the constructor increments it, and release decrements it but not below
     * 0.
     */
    static int popCount = 0;

    public AdPopView(Activity activity) {
        super(activity);
        popCount++;
        init(activity);
    }

    /**
     * Steps run in order and stop early when the layout, grid or close-button id fails to resolve.
     * A missing grid leaves adapter null, so getItemCount then reports 0.
     */
    private void init(Activity activity) {
        this.activity = activity;
        position = new WindowPosition();
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Registers this view for accelerometer updates; release must unregister it.
            sensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_UI);
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        res = Res.getInstance(activity);
        int resId = res.getLayout(Rm.layout.badam_ad_list_view);

        if (resId <= 0) {
            return;
        }
        View view = inflater.inflate(resId, null);
        addView(view);

        // Consuming long clicks stops them from reaching default handling.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        this.setFocusable(true);
        this.setOnTouchListener(this);
        int gridId = res.getId(Rm.id.grid_view);
        if (gridId <= 0) {
            return;
        }
        GridView gridView = (GridView) view.findViewById(gridId);
        // Three columns, the same cap getPopWidth uses.
        gridView.setNumColumns(3);
        this.adapter = new AdGridAdapter();
        gridView.setAdapter(adapter);
        int imageViewId = res.getId(Rm.id.imageView);
        if (imageViewId <= 0) {
            return;
        }
        ImageView closeImage = (ImageView) view.findViewById(imageViewId);
        if (closeImage != null) {
            closeImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdWindowManager.getInstance().dismissWindow("close btn click");
                }
            });
        }
        // The shared-preferences cache is the only source of items here; a null list leaves the
        // grid empty.
        List<AdItem> lists = SharedPreferencesUtil.getListData(ADAPTER_LIST_KEY, AdItem.class);
        if (lists != null) {
            adapter.addItems(lists);
        }
        adapter.notifyDataSetChanged();
        initialized = true;
    }

    /**
     * Sizes in dp, computed once. A computed value is at least 20 or 16, so later changes to the
     * item count do not resize the window.
     */
    private int cachedWidth = 0;
    private int cachedHeight = 0;

    /**
     * 每列100 dp，最多3列
     *
     * @return 窗口宽度（像素）
     */
    public int getPopWidth() {
        // Up to three 100 dp columns plus 20 dp. For example, 5 items give min(5,3)=3, so
        // 3*100+20=320 dp.
        if (cachedWidth == 0 && adapter != null) {
            int count = getItemCount();
            if (count > 3) {
                count = 3;
            }
            cachedWidth = count * 100 + 20;
        }
        return Utils.dp2px(getContext(), cachedWidth);
    }

    /**
     * 每行180 dp
     *
     * @return 窗口高度（像素）
     */
    public int getPopHeight() {
        if (cachedHeight == 0 && adapter != null) {
            // (count+2)/3 rounds the row count up. For example, 5 items give 7/3=2 rows, so
            // 2*180+16=376 dp; 0 items give 16 dp.
            cachedHeight = ((getItemCount() + 2) / 3) * 180 + 16;
        }
        return Utils.dp2px(getContext(), cachedHeight);
    }

    /**
     * Maps gravity to the edge that is down. Portrait upright has values[0]≈0 and values[1]≈9.8,
     * so X=0 and Y=-9.8; atan2 gives 90°, orientation becomes 0, and the side is SIDE_BOTTOM. With
     * values[0]≈9.8 the angle is 180°, orientation is -90 and wraps to 270, giving SIDE_LEFT.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        int orientation = ROTATION_UNKNOWN;
        float X = -event.values[0];
        float Y = -event.values[1];
        float Z = -event.values[2];
        float magnitude = X * X + Y * Y;
        // The angle is computed only when the in-plane gravity is large enough against Z;
        // otherwise it stays ROTATION_UNKNOWN.
        if (magnitude * 4 > Z * Z) {
            // Factor 180/π that converts radians to degrees.
            float OneEightyOverPi = 57.29577957855f;
            float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
            orientation = 90 - (int) Math.round(angle);
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        // (45,135] maps to right, (135,225] to top, (225,315] to left, and everything else,
        // including -1, to bottom.
        if (orientation > 45 && orientation <= 135) {
            setSide(SIDE_RIGHT);
        } else if (orientation > 135 && orientation <= 225) {
            setSide(SIDE_TOP);
        } else if (orientation > 225 && orientation <= 315) {
            setSide(SIDE_LEFT);
        } else {
            setSide(SIDE_BOTTOM);
        }
    }

    public int getItemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do nothing
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Returns dragging, so a gesture is consumed only once it has moved past the slop.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                touchDownX = event.getX();
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag threshold: horizontal travel from the down point of at least the double-tap
                // slop.
                boolean move = Math.abs(touchDownX - event.getX()) >= ViewConfiguration.get(getContext()).getScaledDoubleTapSlop();
                dragging = move;
                // Raw deltas are used because view-relative coordinates shift as the window itself
                // moves. The position moves even below the threshold.
                position.x += event.getRawX() - touchRawX;
                position.y += event.getRawY() - touchRawY;
                if (positionListener != null) {
                    positionListener.onPositionChanged(position, true);
                }
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                break;
        }
        return dragging;
    }

    /**
     * Writes to preferences only when the side actually changes.
     */
    private void setSide(int side) {
        if (this.side != side) {
            this.side = side;
            SharedPreferencesUtil.putData(KEY_ORIENTATION, this.side);
        }
    }

    private void loadPosition() {
        WindowPosition position = new WindowPosition();
        position.x = (Integer) SharedPreferencesUtil.getData(KEY_X, 20);
        position.y = (Integer) SharedPreferencesUtil.getData(KEY_Y, 20);
        position.orientation = (Integer) SharedPreferencesUtil.getData(KEY_ORIENTATION, SIDE_BOTTOM);
        this.position = toCurrentPosition(position);
    }

    private void savePosition() {
        WindowPosition current = toStoredPosition(position);
        SharedPreferencesUtil.putData(KEY_X, current.x);
        SharedPreferencesUtil.putData(KEY_Y, current.y);
        SharedPreferencesUtil.putData(KEY_ORIENTATION, position.orientation);
    }

    public void setPositionListener(PositionListener listener) {
        this.positionListener = listener;
    }

    public DisplayMetrics getScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Measures the activity's default display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Passes updateLayout false, so the listener only copies x and y into its layout params
     * without relayout.
     */
    public void notifyPositionChanged() {
        if (positionListener != null) {
            DisplayMetrics metrics = getScreenMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            positionListener.onPositionChanged(position, false);
        }
    }

    /**
     * Unregisters the sensor listener and decrements popCount.
     */
    void release() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (popCount > 0) {
            popCount--;
        }
    }

    private WindowPosition toStoredPosition(WindowPosition position) {
        WindowPosition stored = new WindowPosition();
        DisplayMetrics displayMetrics = getScreenMetrics();
        stored.orientation = SIDE_BOTTOM;
        switch (position.orientation) {
            case SIDE_LEFT:
                stored.y = position.x;
                stored.x = displayMetrics.heightPixels - position.y;
                break;
            case SIDE_RIGHT:
                stored.y = displayMetrics.widthPixels - position.x;
                stored.x = position.y;
                break;
            default:
                stored.x = position.x;
                stored.y = position.y;
                break;
            case SIDE_TOP:
                stored.x = displayMetrics.widthPixels - position.x;
                stored.y = displayMetrics.heightPixels - position.y;
                break;
        }
        return stored;
    }

    private WindowPosition toCurrentPosition(WindowPosition position) {
        WindowPosition current = new WindowPosition();
        DisplayMetrics displayMetrics = getScreenMetrics();
        current.orientation = position.orientation;
        switch (position.orientation) {
            case SIDE_LEFT:
                current.x = position.y;
                current.y = displayMetrics.heightPixels - position.x;
                break;
            case SIDE_RIGHT:
                current.x = displayMetrics.widthPixels - position.y;
                current.y = position.x;
                break;
            default:
                current.x = position.x;
                current.y = position.y;
                break;
            case SIDE_TOP:
                current.x = displayMetrics.widthPixels - position.x;
                current.y = displayMetrics.heightPixels - position.y;
                break;
        }
        if (current.x < 0) {
            current.x = 0;
        }
        if (current.y < 0) {
            current.y = 0;
        }
        return current;
    }
}
