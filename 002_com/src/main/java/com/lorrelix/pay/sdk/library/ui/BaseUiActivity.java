package com.lorrelix.pay.sdk.library.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrelix.pay.sdk.library.R;
import com.lorrelix.pay.sdk.library.utils.Logger;

public abstract class BaseUiActivity extends BaseActivity {
    private static final int MIN_WIDTH = 360;
    private static final int MAX_WIDTH = 560;
    protected int WIDTH_IN_DP = MIN_WIDTH; //sdk最小宽度

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_ui);

        RelativeLayout container = (RelativeLayout) findViewById(R.id.root_container);
        final LinearLayout root = (LinearLayout) findViewById(R.id.root_layout);

        if (container != null) {
            int width = px2dp(getWidth());

            final int contentWidth = fitting(width); //返回实际的sdk宽度，单位是dp
            int lr = (width - contentWidth) / 2;

            if (lr <= 0) lr = 0; //避免屏幕过窄 的情况

            container.setPadding(lr, 0, lr, 0);

            // 对话框会根据内容适配，宽度使用 margin 设置才是正确的 法则
            WIDTH_IN_DP = contentWidth - px2dp(getResources().getDimension(R.dimen.dialog_margin_lr)) * 2;

            Logger.debug("width: " + width + ", contentWidth = " + contentWidth + ", lr in dp:" + lr);

            // consume clicks so they do not reach the container, which finishes the activity
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        int layoutId = getContentView();
        if (layoutId != 0) {
            View innerView = getLayoutInflater().inflate(layoutId, null);
            if (root != null && innerView != null) {
                root.addView(innerView);
            }
        }

        if (container != null) {
            container.setOnClickListener(new ContainerClickListener());
        }

        Logger.debug(getClass().getSimpleName());
        create(savedInstanceState);
        handLocal();
    }

    @Override
    protected void onResume() {
        super.onResume();

        int width = px2dp(getWidth());

        final int contentWidth = fitting(width); //返回实际的sdk宽度，单位是dp
        WIDTH_IN_DP = contentWidth - px2dp(getResources().getDimension(R.dimen.dialog_margin_lr)) * 2;

        RelativeLayout container = (RelativeLayout) findViewById(R.id.root_container);
        if (container != null) {
            int lr = (width - contentWidth) / 2;

            if (lr <= 0) lr = 0; //避免屏幕过窄 的情况

            container.setPadding(lr, 0, lr, 0);
        }
    }

    protected abstract void create(Bundle savedInstanceState);

    protected abstract int getContentView();

    protected abstract void handLocal();

    protected void setHint(int id, int stringId) {
        View hintView = findViewById(id);
        if (hintView != null) {
            if (hintView instanceof TextView) {
                final TextView view = (TextView) hintView;
                view.setHint(stringId);
            }
        }
    }

    protected void setText(TextView tv, int id) {
        if (tv != null) {
            tv.setText(id);
        }
    }

    protected void setText(int tvId, int id) {
        View tvView = findViewById(tvId);
        if (tvView != null) {
            if (tvView instanceof TextView) {
                setText((TextView) tvView, id);
            }
        }
    }

    protected void fullScreen() {
        final LinearLayout root = (LinearLayout) findViewById(R.id.root_layout);
        if (root == null) return;
        root.setPadding(0, 0, 0, 0);
    }

    protected void showProgress(boolean show) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.base_ui_progress_bar);
        if (progressBar == null) return;
        progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private int fitting(int contentWidth) {
        int result;
        if (contentWidth <= MIN_WIDTH) {
            // content width small, returns full
            result = contentWidth;
        } else {
            // adjust in range [MIN_WIDTH, MAX_WIDTH]
            result = Math.min(contentWidth, (int) (contentWidth * 1.001f / (MAX_WIDTH + contentWidth) * 200 + MIN_WIDTH));
        }
        return result;
    }

    protected int getWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    protected boolean isLandscape() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels > dm.heightPixels;
    }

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

    private class ContainerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            BaseUiActivity.this.finish();
        }
    }

    protected void showLongToast(int id) {
        Toast.makeText(mContext, id, Toast.LENGTH_LONG).show();
    }

    protected void showLongToast(CharSequence str) {
        Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
    }
}
