package com.lorrelix.pay.sdk.publish.jsbridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.abc.def.ghi.BadamUserListener;
import com.abc.def.ghi.PayResultListener;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.SdkConfig;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.dialog.PhoneRegisterDialog;
import com.lorrelix.pay.sdk.publish.dialog.SdkEnterDialog;
import com.lorrelix.pay.sdk.publish.inner.LoginHelper;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;
import com.lorrelix.pay.sdk.publish.model.UserInfo;

public class SdkJsBridge {

    private Activity activity;
    private BadamUserListener userListener;

    public SdkJsBridge(Activity activity, BadamUserListener userListener) {
        this.activity = activity;
        this.userListener = userListener;
    }

    @JavascriptInterface
    public void UserCookies(String jsonParam, String callbackId) {
        System.out.println("JS调用了Android的hello方法");
    }

    @JavascriptInterface
    public UserInfo getUser() {
        User user = AccountManager.getInstance().getUser();
        if (user == null) {
            return new UserInfo("", "");
        }
        return new UserInfo(user.openid, user.token);
    }

    @JavascriptInterface
    public void login() {
        if (activity != null) {
            LoginHelper.showDialog(activity, new SdkEnterDialog(), userListener, null);
        }
    }

    @JavascriptInterface
    public void register() {
        if (activity != null) {
            LoginHelper.showDialog(activity, new PhoneRegisterDialog(), userListener, null);
        }
    }

    @JavascriptInterface
    public void pay() {
        if (activity != null) {
            PaySdk.pay(activity, "SAMPLEAPP", "test", 10, "ad", "1234", new PayResultListener() {
                @Override
                public void onPayResult(String openId, int status, int amount, String appOrder) {

                }
            }, true, PaySdk.channel, 0, "");
        }
    }

    @JavascriptInterface
    public void event(String key, String data) {

    }


    @JavascriptInterface
    public Boolean loaded() {
        return true;
    }

    @JavascriptInterface
    public Boolean onexit() {
        return true;
    }

    @JavascriptInterface
    public String host() {
        return SdkConfig.BASE_URL;
    }

}
