/*
 * Keeps one floating icon over the current activity and opens the account dialogs from it. show
 * places an EmptyView in the activity's content. When that view draws with a window token,
 * attachWindow builds panel layout params on the token and adds a FloatingImageView through the
 * WindowManager, and drags come back through onPositionChanged. A click on the icon opens the
 * personal center or the phone login dialog, registers the user listener with LoginHelper and
 * dismisses the icon. intoView, the callback the dialogs get through setLifeListener, shows the
 * icon again when inView is false and dismisses it when true.
 */
package com.lorrelix.pay.sdk.publish.widget;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.abc.def.ghi.BadamUserListener;
import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.abc.def.ghi.Utils;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.nodoubleclick.DebounceClick;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.library.utils.ToastUtil;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.dialog.DialogLifeListener;
import com.lorrelix.pay.sdk.publish.dialog.PersonalCenterDialog;
import com.lorrelix.pay.sdk.publish.dialog.PhoneLoginDialog;
import com.lorrelix.pay.sdk.publish.dialog.SecondBaseDialog;
import com.lorrelix.pay.sdk.publish.inner.LoginHelper;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

import java.lang.ref.WeakReference;

public class FloatingWindowManager implements View.OnClickListener, DialogLifeListener, WindowAttachListener, FloatingImageView.PositionListener {
    private static final String PATCH_KEY = "user_local_patch_311";
    private static FloatingWindowManager INSTANCE = new FloatingWindowManager();
    private FloatingImageView floatingView;
    /**
     * Held weakly so this long-lived singleton does not keep a finished activity alive.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Built on the first attachWindow and reused; later calls change only its token, and drags
     * change its x and y.
     */
    private WindowManager.LayoutParams layoutParams = null;
    private WindowManager windowManager = null;
    /**
     * Key returned by LoginHelper.registerUserListener. While non-empty, it is popped with false
     * before the next click registers anew, and with true on dismiss.
     */
    private String dialogArgument;
    private EmptyView emptyView;
    private BadamUserListener userListener;

    public static FloatingWindowManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FloatingWindowManager();
        }
        return INSTANCE;
    }

    public void show(Activity activity, BadamUserListener listener) {
        if (activity == null) {
            return;
        }
        this.userListener = listener;
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = new WeakReference<>(activity);
        Logger.debug("show window:" + activity.getClass().getSimpleName());
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        ViewGroup contentView = findContentView(activity);
        if (contentView != null) {
            // A new EmptyView is made only while the static count is zero or less; with a positive
            // count and no EmptyView held here, show returns without adding anything.
            if (emptyView == null) {
                synchronized (this) {
                    if (EmptyView.instanceCount <= 0) {
                        emptyView = new EmptyView(activity.getApplicationContext());
                        emptyView.addListener(this);
                    } else {
                        return;
                    }
                }

            }
            Logger.error("empty count:" + EmptyView.instanceCount);
            // If the EmptyView is not yet under this activity's content, it is moved here and
            // reports the new token when it draws; otherwise attachWindow runs at once with the
            // stored token.
            if (!containsView(contentView, emptyView, 0)) {
                // A view can have only one parent, so it is detached from the previous hierarchy
                // first; addView would throw otherwise.
                if (emptyView.getParent() != null) {
                    ViewParent parent = emptyView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(emptyView);
                    }
                }
                contentView.addView(emptyView);
            } else {
                if (layoutParams != null && layoutParams.token != null) {
                    attachWindow(activity, layoutParams.token, emptyView.viewId, activity.getPackageName());
                }

            }
        } else {
            Logger.debug("activity content is null");
        }
    }

    private ViewGroup findContentView(Activity activity) {
        View resultView = activity.findViewById(android.R.id.content);
        if (resultView != null && resultView instanceof ViewGroup) {
            return (ViewGroup) resultView;
        }
        resultView = activity.getWindow().getDecorView();
        if (resultView != null && resultView instanceof ViewGroup) {
            return (ViewGroup) resultView;
        }
        return null;
    }


    @Override
    public void attachWindow(Context context, IBinder windowToken, int viewId, String appId) {
        // The first call fixes a 50 dp square, the flags and the type. FLAG_NOT_TOUCH_MODAL with
        // FLAG_NOT_FOCUSABLE lets touches outside the icon and all key input go to the window
        // beneath.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.packageName = appId;
            layoutParams.width = Utils.dp2px(context, 50);
            layoutParams.height = Utils.dp2px(context, 50);
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // A panel is a sub-window of the window whose token it carries, which is why the token
            // is refreshed on every call.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
        }
        layoutParams.token = windowToken;
        Logger.error("ImageView count:" + FloatingImageView.instanceCount);

        if (floatingView == null) {
            floatingView = new FloatingImageView(context.getApplicationContext());
            int personalIcon = Res.getInstance(context.getApplicationContext())
                    .getMipmap(Rm.mipmap.personal_icon);
            // The long-press toggle is installed only when the icon resource is found, and it
            // replaces the listener set in FloatingImageView's init.
            if (personalIcon > 0) {
                floatingView.setImageResource(personalIcon);
                floatingView.setLongClickable(true);
                floatingView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Flips the stored flag on each press, for example false becomes true, and
                        // the toast text ends with the new value.
                        boolean patch = !((boolean) SharedPreferencesUtil.getData(PATCH_KEY, false));
                        String text = "311_0_" + patch;
                        SharedPreferencesUtil.putData(PATCH_KEY, patch);
                        ToastUtil.showShortToast(view.getContext(), text);
                        return true;
                    }
                });
            }
            floatingView.setMoveListener(this);
            // Copies the loaded position into layoutParams before addView; with save false, no
            // window update is tried on a view that is not yet added.
            floatingView.notifyPositionChanged();

            DebounceClick.onClick(floatingView, this);
            try {
                // Failures, including a BadTokenException for a window that is gone, are only
                // logged.
                windowManager.addView(floatingView, layoutParams);
            } catch (WindowManager.BadTokenException e) {
                Logger.error(e);
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            try {
                windowManager.updateViewLayout(floatingView, layoutParams);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }


    synchronized public void dismiss(String message) {
        if (floatingView != null && windowManager != null) {
            try {
                windowManager.removeViewImmediate(floatingView);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        if (floatingView != null) {
            floatingView.release();
            floatingView.destroyDrawingCache();
        }
        floatingView = null;
        // Only the static count is lowered; the emptyView field is kept, so show reuses it instead
        // of making a new one.
        EmptyView.decrementCount();
        if (!TextUtils.isEmpty(dialogArgument)) {
            LoginHelper.popUserListener(dialogArgument, true);
        }
        Logger.debug("dismissWindow:" + message);
    }

    @Override
    public void onClick(View view) {
        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        User user = AccountManager.getInstance().getUser();
        String appid = PaySdk.getCurrentAppId();
        SecondBaseDialog baseDialog;
        // A stored user whose app id matches the current one gets the personal center; no user, or
        // one from another app, gets phone login.
        if (user != null && TextUtils.equals(user.getAppid(), appid)) {
            baseDialog = new PersonalCenterDialog();
        } else {
            baseDialog = new PhoneLoginDialog();
        }
        baseDialog.setLifeListener(this);
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (!TextUtils.isEmpty(dialogArgument)) {
            LoginHelper.popUserListener(dialogArgument, false);
        }
        if (userListener != null) {
            dialogArgument = LoginHelper.registerUserListener(userListener);
            baseDialog.setArgument(dialogArgument, false);
        }
        baseDialog.show(t);
        // dismiss runs after the new key is stored, so its popUserListener(dialogArgument, true)
        // call receives that same key.
        dismiss("on floating window click,");
    }

    @Override
    public void onPositionChanged(FloatingImageView.Position position, boolean save) {
        // x and y are always copied into layoutParams, but the window is only updated when save is
        // true. On API 19 and later it is also updated only while the icon is attached, since
        // updateViewLayout throws IllegalArgumentException for a view not in the window manager.
        if (layoutParams == null || floatingView == null) {
            return;
        }
        layoutParams.x = position.x;
        layoutParams.y = position.y;
        try {
            if (save) {
                if (Build.VERSION.SDK_INT >= 19) {
                    if (floatingView.isAttachedToWindow()) {
                        windowManager.updateViewLayout(floatingView, layoutParams);
                    }
                } else {
                    windowManager.updateViewLayout(floatingView, layoutParams);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    @Override
    public void intoView(final boolean inView, final Activity activity) {
        // new Handler() binds to the calling thread's Looper, so this must run on a Looper thread;
        // posting defers show or dismiss until the current callback returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!inView) {
                    show(activity, userListener);
                } else {
                    dismiss("into view"+activity.getClass().getSimpleName());
                }
            }
        });
    }


    private boolean containsView(ViewGroup viewGroup, View view, int depthLevel) {
        // Depth-first search by identity through every nested ViewGroup; a null group or view
        // gives false.
        if (viewGroup == null || view == null) {
            return false;
        }
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = viewGroup.getChildAt(i);
            Object tag = childAt.getTag();
            if (EmptyView.class.getSimpleName().equals(tag)) {
                depthLevel++;
            }
            if (childAt == view) {
                return true;
            } else if (childAt instanceof ViewGroup) {
                if (containsView((ViewGroup) childAt, view, depthLevel)) {
                    return true;
                }
            }
        }
        return false;
    }

}
