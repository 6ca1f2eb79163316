/*
 * Shared base for the login dialog's auth pages. Subclasses fill in context, rootView, dialog and
 * callback, and then showLayout renders their section. The class supplies keyboard helpers and
 * null-checked dialog closing. It also holds the state a CountdownHandler reads and writes while a
 * verification-code button counts down.
 */
package com.fentenix.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.interfaces.callback.IAuthCallback;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseAuthPage {

    /** 消息0对应的验证码按钮是否可点击，false代表在倒计时，用户不可以点击，true表示可以点击 */
    protected static boolean isLoginCodeIdle = true;

    /** 消息1对应的验证码按钮是否可点击，false代表在倒计时，用户不可以点击，true表示可以点击 */
    protected static boolean isRegisterCodeIdle = true;

    protected String loginLayoutName = "login_ui";

    protected IAuthCallback callback;

    protected Dialog dialog;

    protected View rootView;

    protected TextView codeButton;

    protected Context context;

    protected int state;

    /**
     * Handler() binds to the looper of the thread that builds the page, so pages must be created
     * on a thread that has a looper.
     */
    protected Handler countdownHandler = new CountdownHandler(this);

    /**
     * Remaining seconds of the running countdown, which CountdownHandler reads and decrements on
     * each tick.
     */
    protected final int[] countdownSeconds = new int[1];

    protected abstract void showLayout();

    /**
     * Requests focus at once, then asks the input method to show the keyboard 200 ms later from a
     * Timer thread.
     */
    protected void focusAndShowKeyboard(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 200);
    }

    /**
     * Does nothing when the activity has no focused view; otherwise it hides the keyboard for
     * editText's window.
     */
    protected void hideKeyboard(Activity activity, EditText editText) {
        // 隐藏键盘
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    /**
     * Resets both idle flags and drops any queued ticks. Because the field is then null, later
     * calls do nothing.
     */
    protected void cancelCountdown() {
        if (countdownHandler != null) {
            isRegisterCodeIdle = true;
            isLoginCodeIdle = true;
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
    }
}
