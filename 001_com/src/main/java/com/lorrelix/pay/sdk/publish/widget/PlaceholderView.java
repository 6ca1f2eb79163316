package com.lorrelix.pay.sdk.publish.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;

import com.lorrelix.pay.sdk.library.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 放进 Activity 内容中的空视图: 绘制时取得窗口 token 通知广告弹窗 (计数与悬浮窗的 EmptyView 分开).
 */
public class PlaceholderView extends View {
    protected Activity activity;
    public int viewId = 0;
    public static int instanceCount = 0;
    private String packageName = "";
    private List<WindowDrawListener> listeners = new ArrayList<>();

    public PlaceholderView(Activity activity) {
        super(activity);
        Logger.debug("create placeholder view");
        this.activity = activity;
        if (activity != null) {
            packageName = activity.getPackageName();
        }
        viewId = instanceCount;
        instanceCount++;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        IBinder iBinder = getApplicationWindowToken();
        if (iBinder == null) {
            iBinder = getWindowToken();
        }
        if (iBinder != null) {
            for (WindowDrawListener listener : listeners) {
                if (listener != null) {
                    listener.onWindowDraw(activity, iBinder, viewId, packageName);
                }
            }
        }
    }

    public void addListener(WindowDrawListener listener) {
        listeners.add(listener);
    }

    @Override
    public Object getTag() {
        return getClass().getSimpleName();
    }

    public static void releaseInstance() {
        if (instanceCount > 0) {
            instanceCount--;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":id@" + viewId;
    }
}
