/*
 * Drives the verification-code countdown for a BaseAuthPage, one message per second. Messages with
 * what 0 and what 1 run the same steps and differ only in which static idle flag they update. Each
 * tick disables the page's codeButton, shows the remaining seconds, decrements the shared counter
 * and posts the next message one second later. When the counter reaches zero, the button is
 * re-enabled and its idle flag is set back to true.
 */
package com.fentenix.account.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fentenix.ui.ui.ResourceUtil;

class CountdownHandler extends Handler {
    final BaseAuthPage page;

    CountdownHandler(BaseAuthPage page) {
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        // To start, a caller sends what 0 with arg1 as the starting seconds, e.g. 60: the button
        // shows 60, the counter drops to 59 and a message carrying arg1 59 is queued.
        if (msg.what == 0) {
            // A positive arg1 reloads the counter. The last message carries 0, which is skipped
            // here, so the counter stays 0 and the else branch restores the button.
            if (msg.arg1 > 0) {
                page.countdownSeconds[0] = msg.arg1;
            }
            if (page.countdownSeconds[0] > 0) {
                ((Activity) page.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page.codeButton.setEnabled(false);
                        page.codeButton.setText(page.context.getString(ResourceUtil.getStringId(
                                page.context, "ipay_sms_code_countdown"), String
                                .valueOf(page.countdownSeconds[0])));
                        page.countdownSeconds[0]--;
                        Message message = page.countdownHandler.obtainMessage(0);
                        message.arg1 = page.countdownSeconds[0];
                        // Each tick re-posts through page.countdownHandler, so removing that
                        // handler's queued messages stops the chain.
                        page.countdownHandler.sendMessageDelayed(message, 1000);
                        BaseAuthPage.isLoginCodeIdle = false;
                    }
                });
            } else {
                ((Activity) page.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page.codeButton.setEnabled(true);
                        page.codeButton.setText("点击获取");
                        page.codeButton.setVisibility(View.VISIBLE);
                        BaseAuthPage.isLoginCodeIdle = true;
                    }
                });
            }
        } else if (msg.what == 1) {
            if (msg.arg1 > 0) {
                page.countdownSeconds[0] = msg.arg1;
            }
            if (page.countdownSeconds[0] > 0) {
                ((Activity) page.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page.codeButton.setEnabled(false);
                        page.codeButton.setText(page.context.getString(ResourceUtil.getStringId(
                                page.context, "ipay_sms_code_countdown"), String
                                .valueOf(page.countdownSeconds[0])));
                        page.countdownSeconds[0]--;
                        Message message = page.countdownHandler.obtainMessage(1);
                        message.arg1 = page.countdownSeconds[0];
                        page.countdownHandler.sendMessageDelayed(message, 1000);
                        BaseAuthPage.isRegisterCodeIdle = false;
                    }
                });
            } else {
                ((Activity) page.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page.codeButton.setEnabled(true);
                        page.codeButton.setText("点击获取");
                        page.codeButton.setVisibility(View.VISIBLE);
                        BaseAuthPage.isRegisterCodeIdle = true;
                    }
                });
            }
        }
    }
}
