/*
 * Adds an invisible view to an activity so that, once it draws with a window token, the token is
 * handed to each registered WindowAttachListener. FloatingWindowManager uses this to learn that a
 * window exists before adding its floating icon. A static instance count decides whether a new one
 * may be created.
 */
package com.lorrelix.pay.sdk.publish.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;

import com.lorrelix.pay.sdk.library.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class EmptyView extends View {
    protected Context context;
    public int viewId = 0;
    /**
     * Shared by all instances; FloatingWindowManager creates a new EmptyView only while this is
     * zero or less.
     */
    public static int instanceCount = 0;
    private String packageName = "";

    public EmptyView(Context context) {
        super(context);
        Logger.debug("create empty view");
        this.context = context;
        if (context != null) {
            packageName = context.getPackageName();
        }
        viewId = instanceCount;
        instanceCount++;
        listeners = new ArrayList<>();
    }

    private List<WindowAttachListener> listeners;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listeners == null) {
            return;
        }
        IBinder iBinder = getApplicationWindowToken();
        // Falls back to the view's own token; with neither, the view has no window and no listener
        // is called on this draw.
        if (iBinder == null) {
            iBinder = getWindowToken();
        }
        if (iBinder != null) {
            for (WindowAttachListener listener : listeners) {
                if (listener != null) {
                    listener.attachWindow(context, iBinder, instanceCount, packageName);
                }
            }
        }

    }

    public void addListener(WindowAttachListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    @Override
    public Object getTag() {
        return getClass().getSimpleName();
    }

    public static void decrementCount() {
        if (instanceCount > 0) {
            instanceCount--;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":id@" + viewId;
    }
}
