/*
 * Gives subclasses a centred dialog-like shell whose content width scales with screen width. The
 * final onCreate inflates activity_base_ui, pads the root container to centre a content column,
 * inflates the subclass layout into root_layout, walks the view tree, then calls create and
 * handLocal in that order. A tap on the root outside the content finishes the activity, while taps
 * inside are absorbed. onResume recomputes the padding and WIDTH_IN_DP, and the helpers convert px
 * and dp and set texts, hints, progress and toasts.
 */
package com.lorrelix.pay.sdk.library.ui;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrelix.pay.sdk.library.R;
import com.lorrelix.pay.sdk.library.utils.Logger;

/**
 * 基本的 UI视图 Activity
 * 可以设置多主题
 */

public abstract class BaseUiActivity extends BaseActivity {
    /**
     * Bounds of the width-fitting curve in dp: screens up to MIN_WIDTH use their full width, and
     * wider ones grow toward MIN_WIDTH plus 200.
     */
    private static final int MIN_WIDTH = 360;
    private static final int MAX_WIDTH = 560;

    /**
     * Usable content width in dp once two dialog_margin_lr margins are taken off; fragments read
     * it through getWidthInDp.
     */
    protected int WIDTH_IN_DP = 360;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_ui);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root_container);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.root_layout);
        if (root != null) {
            int width = px2dp(getWidth());
            int contentWidth = fitting(width);
            // Splits the leftover width equally on both sides and clamps it to zero.
            int lr = (width - contentWidth) / 2;
            if (lr <= 0) {
                lr = 0;
            }
            root.setPadding(lr, 0, lr, 0);
            WIDTH_IN_DP = contentWidth - px2dp(getResources().getDimension(R.dimen.dialog_margin_lr)) * 2;
            Logger.debug("width: " + width + ", contentWidth = " + contentWidth + ", lr in dp:" + lr);
            // An empty listener makes the content clickable, so taps inside it are consumed and do
            // not reach the root's finishing listener.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        int layoutResID = getContentView();
        // A layout id of 0 means there is no content layout to inflate.
        if (layoutResID != 0) {
            parseLayout(layoutResID);
            View view = getLayoutInflater().inflate(layoutResID, null);
            if (linearLayout != null && view != null) {
                linearLayout.addView(view);
            }
        }
        if (root != null) {
            root.setOnClickListener(new ContainerClickListener());
        }
        Logger.debug(getClass().getSimpleName());
        multipleTheme(linearLayout);
        // create runs after the content is attached, so findViewById on content views works there;
        // handLocal runs last.
        create(savedInstanceState);
        handLocal();
    }

    /**
     * Logs attributes at the parser's current position for debugging and does not touch the
     * layout.
     */
    void parseLayout(int id) {
        Resources resources = getResources();
        XmlResourceParser parser = resources.getXml(id);
        int attributeCount = parser.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            Logger.debug("%s=%s", name, value);
        }
    }

    protected abstract void create(Bundle savedInstanceState);

    protected abstract int getContentView();

    protected abstract void handLocal();

    /**
     * 设置多主题
     *
     * @param layout 当前 App 的总布局
     */
    private void multipleTheme(ViewGroup layout) {
        handleViewGroup(layout);
    }

    /**
     * Recursive depth-first walk handing each view, including the group itself, to handleView.
     */
    private void handleViewGroup(ViewGroup rootView) {
        int count = rootView.getChildCount();
        handleView(rootView);
        for (int i = 0; i < count; i++) {
            View view = rootView.getChildAt(i);
            handleView(view);
            if (view instanceof ViewGroup) {
                handleViewGroup((ViewGroup) view);
            }
        }
    }

    private void handleView(View view) {
        if (view == null) {
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the width fitting on every resume, so a changed screen width gets new padding
        // and WIDTH_IN_DP.
        int width = px2dp(getWidth());
        int contentWidth = fitting(width);
        WIDTH_IN_DP = contentWidth - px2dp(getResources().getDimension(R.dimen.dialog_margin_lr)) * 2;
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root_container);
        if (root != null) {
            int lr = (width - contentWidth) / 2;
            if (lr <= 0) {
                lr = 0;
            }
            root.setPadding(lr, 0, lr, 0);
        }
    }

    protected void setHint(int viewId, int key) {
        View view = findViewById(viewId);
        if (view != null && view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setHint(key);
        }
    }

    protected void setText(TextView textView, int key) {
        if (textView != null) {
            textView.setText(key);
        }
    }

    protected void setText(int viewId, int key) {
        View view = findViewById(viewId);
        if (view != null && view instanceof TextView) {
            TextView textView = (TextView) view;
            setText(textView, key);
        }
    }

    protected void fullScreen() {
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        if (rootLayout == null) {
            return;
        }
        rootLayout.setPadding(0, 0, 0, 0);
    }

    protected void showProgress(boolean visible) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.base_ui_progress_bar);
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Example: a width of 800 gives 800.8 / 1360 * 200 + 360 ≈ 477.8, truncated to 477, so lr =
     * (800 - 477) / 2 = 161; a width of 400 gives 443, and min keeps 400.
     */
    private int fitting(int width) {
        if (width <= MIN_WIDTH) {
            return width;
        }
        return Math.min(width, (int) (width * 1.001f / (MAX_WIDTH + width) * 200.0f + MIN_WIDTH));
    }

    protected int getWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Compares the current display pixels rather than the configuration, so it follows the actual
     * window shape.
     */
    protected boolean isLandscape() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels > metrics.heightPixels;
    }

    /**
     * Rounds half up: 1080 px at density 3.0 gives 360.5, truncated to 360.
     */
    public int px2dp(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Attached to the root container: a tap on the area around the content closes the activity.
     */
    private class ContainerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    protected void showLongToast(int sid) {
        Toast.makeText(mContext, sid, Toast.LENGTH_LONG).show();
    }

    protected void showLongToast(CharSequence text) {
        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
    }
}
