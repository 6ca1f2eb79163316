/*
 * Implements the PayListener entry points, mostly by passing each call straight to a static method
 * of PaySdkFacade. This class keeps no state of its own, so any state these calls build up lives
 * behind the facade. Init, screen-opening, user, payment and activity lifecycle calls each map
 * onto one facade method. Only the version helpers and the fragment lookup do their work locally.
 */
package com.lorrelix.pay.sdk.publish;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;

import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.lorrelix.pay.sdk.library.BuildConfig;
import com.lorrelix.pay.sdk.library.PayListener;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;
import com.lorrelix.pay.sdk.publish.util.CommonUtils;

public class PayListenerImpl implements PayListener {

    public void initApplication(Application application, String appId, String secret) {
        PaySdkFacade.initCore(application, appId, secret);
    }

    public void init(Application application, String appId, String secret, int platform) {
        PaySdkFacade.initSdk(application, appId, secret, platform);
    }

    public void splashTo(Class splash) {
        PaySdkFacade.setEntryClass(splash);
    }

    public void initActivity(Activity activity, int callBackPort, InitListener listener) {
        PaySdkFacade.initWithLanguage(activity, callBackPort, listener);
    }

    public void enterBadamSdk(Activity act) {
        PaySdkFacade.openSdkEntry(act);
    }

    public void quickLoginBadamSdk(Activity act) {
        PaySdkFacade.openQuickLogin(act);
    }

    public void toBindingPhoneActivity(Activity activity) {
        PaySdkFacade.openBindingPhone(activity);
    }

    public void toAccountSwitchActivity(Activity activity) {
        PaySdkFacade.openAccountLogin(activity);
    }

    public void toPhoneRegisterActivity(Activity activity, boolean isBinded) {
        PaySdkFacade.openAppPhoneRegister(activity, isBinded);
    }

    public void toPhoneLoginActivity(Activity activity) {
        PaySdkFacade.openPhoneLogin(activity);
    }

    public UserBean getUserBean() {
        return PaySdkFacade.currentUserBean();
    }

    public void showWindow(Activity act) {
        PaySdkFacade.showLoading(act);
    }

    public void hideWindow(Activity act) {
        PaySdkFacade.hideLoading(act);
    }

    public void addRole(Activity act, UserReq req, InitListener I) {
        PaySdkFacade.submitUserInfo(act, req, I);
    }

    /**
     * Normal and cash payments share PaySdkFacade.pay and differ only in the boolean placed before
     * the user name: false here, true in payCash. The facade takes the listener ahead of that
     * flag, so the argument order differs from this method's own.
     */
    public void pay(Activity act, String goodsId, int price, String goodsName, String goodsDes, String gameUserName, PayResultListener listener) {
        PaySdkFacade.pay(act, goodsId, price, goodsName, goodsDes, listener, false, gameUserName);
    }

    public void payCash(Activity act, String goodsId, int price, String goodsName, String goodsDes, String gameUserName, PayResultListener listener) {
        PaySdkFacade.pay(act, goodsId, price, goodsName, goodsDes, listener, true, gameUserName);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PaySdkFacade.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * All three lifecycle hooks pass false as the facade's second argument.
     */
    public void onResume(Activity act) {
        PaySdkFacade.onResume(act, false);
    }

    public void onPause(Activity act) {
        PaySdkFacade.onPause(act, false);
    }

    public void onDestroy(Activity act) {
        PaySdkFacade.onDestroy(act, false);
    }

    public void setSelectPayWayHandler(ISelectPayWay SelectPayWay) {
        PaySdkFacade.setSelectPayWay(SelectPayWay);
    }

    public int getMainVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * Builds the name from the build's version code and accepts only three-digit codes. For
     * example, 123 gives v123, while 99 or 1000 throws a RuntimeException instead of returning a
     * name.
     */
    public String getSdkVersionName() {
        int code = getMainVersionCode();
        if (code >= 100 && code <= 999) {
            return "v" + code;
        } else {
            throw new RuntimeException("版本号太小或太大");
        }
    }

    /**
     * Returns the constant 0 for every build.
     */
    public int getUpdateVersionCode() {
        return 0;
    }

    /**
     * Returns a fully qualified class name as a plain string, which callers can pass to
     * getFragment as its TAG.
     */
    public String adFragment() {
        return "com.lorrelix.pay.sdk.publish.AdFragment";
    }

    /**
     * Casts whatever CommonUtils.createInstance builds for TAG to android.app.Fragment. An object
     * of any other type fails here with a ClassCastException.
     */
    public Fragment getFragment(String TAG) {
        return (Fragment) CommonUtils.createInstance(TAG);
    }

}
