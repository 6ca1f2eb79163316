package com.lorrelix.pay.sdk.publish;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

public class PayListenerImpl {

    public void initApplication(Application application) {
        PaySdk.initApplication(application);
    }

    public void init(Application application, int appId) {
        PaySdk.init(application, appId);
    }

    public void initActivity(Activity activity, String author, String appkey, int appId, InitListener listener) {
        PaySdk.initSdk(activity, author, appkey, appId, listener);
    }

    public void enterBadamSdk(Activity act) {
        PaySdk.openSdkEntry(act);
    }

    public void quickLoginBadamSdk(Activity act) {
        PaySdk.openQuickLogin(act);
    }

    public void showWindow(Activity act) {
        PaySdk.showFloatWindow(act);
    }

    public void hideWindow(Activity act) {
        PaySdk.hideFloatWindow(act);
    }

    public void addRole(Activity act, UserReq req, InitListener I) {
        PaySdk.requestUserInit(act, req, I);
    }

    public void pay(Activity act, String json, int type, String from, String openid, String mobile, PayResultListener listener) {
        PaySdk.pay(act, json, type, from, openid, listener, false, mobile);
    }

    public void payCash(Activity act, String json, int type, String from, String openid, String mobile, PayResultListener listener) {
        PaySdk.pay(act, json, type, from, openid, listener, true, mobile);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PaySdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onResume(Activity act) {
        PaySdk.onResume(act, false);
    }

    public void onPause(Activity act) {
        PaySdk.onPause(act, false);
    }

    public void onDestroy(Activity act) {
        PaySdk.onDestroy(act, false);
    }

    public void setSelectPayWayHandler(ISelectPayWay SelectPayWay) {
        PaySdk.setPayWaySelector(SelectPayWay);
    }

    public int getMainVersionCode() {
        return 202;
    }

    public String getSdkVersionName() {
        int code = getMainVersionCode();
        if (code >= 100 && code <= 999) {
            return "v" + code;
        } else {
            throw new RuntimeException("版本号太小或太大");
        }
    }

    public int getUpdateVersionCode() {
        return 0;
    }

}
