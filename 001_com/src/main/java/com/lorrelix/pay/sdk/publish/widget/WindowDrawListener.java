package com.lorrelix.pay.sdk.publish.widget;

import android.app.Activity;
import android.os.IBinder;

/**
 * 占位视图绘制时回调, 带上所在窗口的 token (用于在其上添加面板窗口).
 */
public interface WindowDrawListener {
    void onWindowDraw(Activity activity, IBinder windowToken, int viewId, String packageName);
}
