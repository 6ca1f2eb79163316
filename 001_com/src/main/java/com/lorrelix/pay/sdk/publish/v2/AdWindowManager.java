/*
 * Singleton that shows the ad popup above the current activity. show places a PlaceholderView in
 * the activity's content tree. When the placeholder reports a draw with a window token,
 * onWindowDraw builds application-panel layout params on that token and then either adds an
 * AdPopView through WindowManager or resizes the one already shown. Drags from the popup arrive in
 * onPositionChanged and move the window. dismissWindow removes and releases the popup; intoView
 * posts either show or dismiss. Layout params, the WindowManager and the placeholder survive
 * across activities.
 */
package com.lorrelix.pay.sdk.publish.v2;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.lorrelix.pay.sdk.library.ui.UiManageLifeCycle;
import com.lorrelix.pay.sdk.library.ui.UiManager;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.widget.PlaceholderView;
import com.lorrelix.pay.sdk.publish.widget.WindowDrawListener;

/**
 * 控制窗口的显示
 */
public class AdWindowManager implements UiManageLifeCycle, PositionListener, WindowDrawListener {

    /**
     * @return 单例对象
     */
    public static AdWindowManager getInstance() {
        // Created on the first call and then reused.
        if (instance == null) {
            instance = new AdWindowManager();
        }
        return instance;
    }

    public void show(Activity activity) {
        if (activity == null) {
            return;
        }
        Logger.debug("show window:" + activity.getClass().getSimpleName() + ", count:" + PlaceholderView.instanceCount);
        // Taken from the first activity shown and reused afterwards.
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        ViewGroup contentView = findContentView(activity);
        if (contentView != null) {
            if (popWidget == null) {
                synchronized (this) {
                    // The placeholder is created at most once, and only while
                    // PlaceholderView.instanceCount is at most 1; otherwise show returns without
                    // attaching anything.
                    if (PlaceholderView.instanceCount <= 1) {
                        popWidget = new PlaceholderView(activity);
                        popWidget.addListener(this);
                    } else {
                        return;
                    }
                }
            }
            Logger.error("empty count:" + PlaceholderView.instanceCount);
            // A placeholder missing from this tree is moved here, since a view can have only one
            // parent. If it is already here and a token is known, the draw handling is rerun
            // directly to add or resize the popup.
            if (!containsPopView(contentView, popWidget, 0)) {
                if (popWidget.getParent() != null) {
                    ViewParent parent = popWidget.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(popWidget);
                    }
                }
                contentView.addView(popWidget);
            } else if (layoutParams != null && layoutParams.token != null) {
                onWindowDraw(activity, layoutParams.token, popWidget.viewId, activity.getPackageName());
            }
        } else {
            Logger.debug("activity content is null");
        }
    }

    /**
     * Prefers the android.R.id.content group and falls back to the decor view.
     */
    private ViewGroup findContentView(Activity activity) {
        View contentView = activity.findViewById(android.R.id.content);
        if (contentView != null && contentView instanceof ViewGroup) {
            return (ViewGroup) contentView;
        }
        View view = activity.getWindow().getDecorView();
        if (view != null && view instanceof ViewGroup) {
            return (ViewGroup) view;
        }
        return null;
    }

    @Override
    public void onWindowDraw(final Activity activity, IBinder token, int id, String packageName) {
        Logger.error("count: " + id + ", pkg:" + packageName);
        // The params are built once. Not focusable and not touch-modal, so the popup does not take
        // focus and outside touches reach the activity. An application panel needs an app window
        // token. Left-center gravity makes x and y offsets from the left edge's middle.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.packageName = packageName;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }
        // The token is replaced on every draw so the panel attaches to the latest window.
        layoutParams.token = token;
        Logger.error("adPopView count:" + AdPopView.popCount);
        // A new popup copies its position into the params and is sized. With no items it is
        // released and dropped, so a later draw builds it again.
        if (popView == null) {
            popView = new AdPopView(activity);
            popView.setPositionListener(this);
            popView.notifyPositionChanged();
            layoutParams.width = popView.getPopWidth();
            layoutParams.height = popView.getPopHeight();
            if (popView.getItemCount() == 0) { // 没数据不显示, 下次有数据时重建
                popView.release();
                popView = null;
                return;
            }

            try {
                // Throws BadTokenException if the token's window is gone; the popup is then logged
                // but not added.
                windowManager.addView(popView, layoutParams);
            } catch (WindowManager.BadTokenException e) {
                Logger.error(e);
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            if (popView.getItemCount() == 0) { // 没数据
                return;
            }
            try {
                // Sizes are cached inside AdPopView, so this mostly reapplies the same size and
                // position.
                layoutParams.width = popView.getPopWidth();
                layoutParams.height = popView.getPopHeight();
                windowManager.updateViewLayout(popView, layoutParams);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Also stops lifecycle callbacks. Layout params, the WindowManager and the placeholder widget
     * are kept for the next show.
     */
    public synchronized void dismissWindow(String reason) {
        UiManager.unRegisterListenerLifeCycle(this);
        if (popView != null && windowManager != null) {
            try {
                windowManager.removeViewImmediate(popView);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        if (popView != null) {
            popView.release();
            popView.destroyDrawingCache();
            PlaceholderView.releaseInstance();
        }
        popView = null;
        Logger.debug("dismissWindow:" + reason + ", cnt:" + AdPopView.popCount);
    }

    @Override
    public void onPositionChanged(WindowPosition position, boolean updateLayout) {
        if (layoutParams == null || popView == null) {
            return;
        }
        layoutParams.x = position.x;
        layoutParams.y = position.y;
        try {
            if (updateLayout) {
                if (Build.VERSION.SDK_INT >= 19) {
                    if (!popView.isAttachedToWindow()) {
                        return;
                    }
                }
                windowManager.updateViewLayout(popView, layoutParams);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger.error(e);
        }

    }

    @Override
    public void intoView(final boolean into, final Activity activity) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (into) {
                    show(activity);
                } else {
                    dismissWindow("into view" + activity.getClass().getSimpleName());
                }
            }
        });
    }

    private static AdWindowManager instance;
    private WindowManager.LayoutParams layoutParams = null;
    private WindowManager windowManager = null;
    private PlaceholderView popWidget;
    private AdPopView popView;

    /**
     * Depth-first search by identity; it returns true at the first match in any nested group.
     */
    private boolean containsPopView(ViewGroup parent, View target, int depth) {
        if (parent == null || target == null) {
            return false;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (PlaceholderView.class.getSimpleName().equals(child.getTag())) {
                depth++;
            }
            if (child == target) {
                return true;
            }
            if (child instanceof ViewGroup) {
                if (containsPopView((ViewGroup) child, target, depth)) {
                    return true;
                }
            }
        }
        return false;
    }

}
