/*
 * Shows a small draggable icon floating over the current activity and opens the personal center
 * when it is tapped. show places an EmptyView placeholder into the activity's content tree and
 * registers this object as its listener. attachWindow, the WindowAttachListener callback, then
 * adds the icon to the window manager as a panel tied to the given window token, or updates it if
 * it was already added. Drags arrive through onPositionChanged and lifecycle changes through
 * intoView. dismiss removes the icon but keeps the window manager, layout params and placeholder
 * for the next show.
 */
package com.lorrelix.pay.sdk.publish.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.abc.def.ghi.Utils;
import com.lorrelix.pay.sdk.library.nodoubleclick.DebounceClick;
import com.lorrelix.pay.sdk.library.ui.UiManageLifeCycle;
import com.lorrelix.pay.sdk.library.ui.UiManager;
import com.lorrelix.pay.sdk.library.utils.Logger;

/**
 * 悬浮窗
 */
public class FloatWindow implements View.OnClickListener, UiManageLifeCycle, WindowAttachListener, FloatingImageView.PositionListener {
    private WindowManager.LayoutParams layoutParams = null;
    private WindowManager windowManager = null;

    private FloatingImageView floatIcon;
    private EmptyView floatLayout;

    private UiManager uiManager;

    /**
     * Synchronized with dismiss because both read and replace the shared icon and placeholder
     * fields.
     */
    public synchronized void show(Activity aty) {
        if (aty == null) {
            return;
        }
        Logger.debug("show window:" + aty.getClass().getSimpleName());
        if (windowManager == null) {
            windowManager = (WindowManager) aty.getSystemService(Context.WINDOW_SERVICE);
        }
        ViewGroup contentView = findContentView(aty);
        if (contentView != null) {
            if (floatLayout == null) {
                floatLayout = new EmptyView(aty);
                floatLayout.addListener(this);
            }
            // When the placeholder is not yet in this activity's tree, it is first detached from
            // any earlier parent, because a view that still has a parent cannot be added again.
            if (!containsView(contentView, floatLayout, 0)) {
                if (floatLayout.getParent() != null) {
                    final ViewParent parent = floatLayout.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(floatLayout);
                    }
                }
                contentView.addView(floatLayout);
            }
            else {
                // The placeholder is already in the tree, so the token saved by an earlier attach
                // is reused to attach or refresh the icon directly; before any attach there is no
                // token and nothing happens.
                if (layoutParams != null && layoutParams.token != null) {
                    attachWindow(aty, layoutParams.token, floatLayout.viewId, aty.getPackageName());
                }
            }
        }
        else {
            Logger.debug("activity content is null");
        }
    }

    private ViewGroup findContentView(Activity aty) {
        ViewGroup contentView = null;
        // android.R.id.content
        final View androidContent = aty.findViewById(android.R.id.content);
        // Falls back to the decor view when the content frame is missing or is not a ViewGroup;
        // the result is null only if neither is a ViewGroup.
        if (androidContent != null && androidContent instanceof ViewGroup) {
            contentView = (ViewGroup) androidContent;
        }
        else {
            final View decorView = aty.getWindow().getDecorView();
            if (decorView != null && decorView instanceof ViewGroup) {
                contentView = (ViewGroup) decorView;
            }
        }
        return contentView;
    }

    @Override
    public void attachWindow(final Context aty, IBinder token, final int state, String packageName) {
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.packageName = packageName;
            layoutParams.width = Utils.dp2px(aty, 50);
            layoutParams.height = Utils.dp2px(aty, 50);
            // Not focusable and not touch modal, so the icon takes its own touches while key input
            // and touches outside it go to the activity window.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // A panel needs the token of the activity window it sits on, and that token is set
            // just below on every call.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        layoutParams.token = token;
        // The icon is created and added only when none exists; dismiss clears it so the next
        // attach adds a fresh one, and otherwise the existing view is moved to the current params.
        if (floatIcon == null) {
            floatIcon = new FloatingImageView(aty);
            final int rstId = Res.getInstance(aty).getMipmap(Rm.mipmap.personal_icon);
            if (rstId > 0) {
                floatIcon.setImageResource(rstId);
            }
            floatIcon.setMoveListener(this);
            floatIcon.notifyPositionChanged();
            DebounceClick.onClick(floatIcon, this);
            try {
                windowManager.addView(floatIcon, layoutParams);
            } catch (WindowManager.BadTokenException exception) {
                Logger.error(exception);
            } catch (Exception exception) {
                Logger.error(exception);
            }
        }
        else {
            try {
                windowManager.updateViewLayout(floatIcon, layoutParams);
            }
            catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public synchronized void dismiss(String fom) {
        UiManager.unRegisterListenerLifeCycle(this);
        if (floatIcon != null && windowManager != null) {
            try {
                windowManager.removeViewImmediate(floatIcon);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        if (floatIcon != null) {
            floatIcon.release();
            floatIcon.destroyDrawingCache();
        }
        // Cleared even if removal threw, so a later attach always builds a new icon.
        floatIcon = null;
        Logger.debug("dismissWindow:" + fom);
    }

    @Override
    public void onClick(View v) {
        if (uiManager == null) {
            uiManager = new UiManager();
        }
        uiManager.startFragment(v.getContext(), "personal_center", new Bundle());
        // The icon is removed after starting the personal center screen, so it does not float over
        // it.
        dismiss("on floating window click,");
    }

    @Override
    public void onPositionChanged(FloatingImageView.Position position, boolean up) {
        // The position is recorded on every move but pushed to the window manager only when up is
        // true, and on KitKat and later only while the icon is attached.
        if (layoutParams != null && floatIcon != null) {
            layoutParams.x = position.x;
            layoutParams.y = position.y;
            try {
                if (up) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (floatIcon.isAttachedToWindow()) {
                            windowManager.updateViewLayout(floatIcon, layoutParams);
                        }
                    }
                    else {
                        windowManager.updateViewLayout(floatIcon, layoutParams);
                    }
                }
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
                Logger.error(e);
            }
        }
    }

    @Override
    public void intoView(final boolean visible, final Activity aty) {
        // 延后到消息队列中执行
        final Handler handler = new Handler();
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one; the post runs show or dismiss after the current message finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    show(aty);
                }
                else {
                    dismiss("into view" + aty.getClass().getSimpleName());
                }
            }
        });
    }

    // 遍历view树，判断某个view是否已经添加
    private boolean containsView(ViewGroup contentView, View view, int count) {
        // Depth-first search that returns true on the same instance. count only feeds the log and
        // is passed by value, so increments at deeper levels do not carry back up.
        if (contentView == null || view == null) {
            return false;
        }
        int childCount = contentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View item = contentView.getChildAt(i);
            if (EmptyView.class.getSimpleName().equals(item.getTag())) {
                Logger.error(item.getTag().toString() + ", count:" + ++count);
            }
            if (item == view) {
                return true;
            }
            else if (item instanceof ViewGroup) {
                if (containsView((ViewGroup) item, view, count)) {
                    return true;
                }
            }
        }
        return false;
    }
}
