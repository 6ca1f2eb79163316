/*
 * Exposes one process-wide PayListener that forwards each call to a second PayListener obtained
 * from UpdateManager.loadListener, so callers keep a fixed object while the implementation behind
 * it can be swapped. initApplication must run first: it loads the delegate and stores the app id
 * and secret that a later reload reuses. initActivity is where the swap happens: it reloads the
 * delegate when UpdateManager reports a pending update, and otherwise hands the current one to an
 * update check. Apart from splashTo, adFragment, getFragment and router, the forwarding methods do
 * not check the delegate for null.
 */
package com.lorrelix.pay.sdk.library;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.abc.def.ghi.BadamListener;
import com.abc.def.ghi.BadamUserListener;
import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.modle.UserBean;

public class BadamSdk implements PayListener {

    /**
     * Delegate that receives every forwarded call; null until initApplication runs, and replaced
     * each time initApplication runs again.
     */
    private PayListener mRealPayListener;
    /**
     * Supplies the delegate and tracks pending updates; the same instance is kept for the life of
     * the singleton.
     */
    private UpdateManager mInnerImpl;
    /**
     * mMainAppId and mApiSecret are kept so initActivity can rerun initApplication with the same
     * values after a pending update.
     */
    private String mMainAppId;
    private String mApiSecret;
    /**
     * Last class passed to splashTo, recorded only when a delegate existed at that moment.
     */
    public Class splash;


    // holder 虽然在同一个文件中，但是并未在BadamSDK 类初始化时加载
    private static class SingletonHolder {
        private static final BadamSdk INSTANCE = new BadamSdk(new UpdateManager());
    }

    //获取单例
    public static PayListener getInstance() {
        // Reading INSTANCE loads the holder class on first use, which builds the singleton with a
        // fresh UpdateManager; the declared return type exposes only the PayListener methods.
        return SingletonHolder.INSTANCE;
    }

    private BadamSdk(UpdateManager updateManager) {
        mInnerImpl = updateManager;
    }

    @Override
    public void initApplication(Application application, String appId, String secret) {
        // The delegate is loaded before the fields are set and the call forwarded, so the
        // forwarded initApplication reaches the freshly loaded instance.
        mRealPayListener = mInnerImpl.loadListener(application);
        mMainAppId = appId;
        mApiSecret = secret;
        mRealPayListener.initApplication(application, appId, secret);
    }

    @Override
    public void splashTo(Class SplashActivity) {
        // Forwarded and recorded only when initApplication has already set a delegate; otherwise
        // the call is silently dropped.
        if (mRealPayListener != null) {
            mRealPayListener.splashTo(SplashActivity);
            splash = SplashActivity;
        }
    }

    @Override
    public void initActivity(Activity activity, int lang, InitListener listener) {

        // The language is stored first, before the delegate may be reloaded and before
        // initActivity is forwarded.
        InnerConsts.setLang(lang);
        // With a pending update and a live activity, the old delegate hides its window and
        // initApplication reloads the delegate with the stored id and secret, so the forward below
        // reaches the new one. A null activity always takes the else branch, even with an update
        // pending. Both branches read mRealPayListener, so initApplication must have run first.
        if (mInnerImpl.hasPendingUpdate() && activity != null) {
            mRealPayListener.hideWindow(activity);
            initApplication(activity.getApplication(), mMainAppId, mApiSecret);
        } else {
            // Without a reload the current delegate stays in place and is handed to
            // UpdateManager.checkUpdate.
            mInnerImpl.checkUpdate(mRealPayListener, false);
        }
        mRealPayListener.initActivity(activity, lang, listener);
    }

    @Override
    public void enterBadamSdk(final Activity activity, final BadamUserListener listener) {
        // From here on, calls are forwarded with their arguments unchanged and throw
        // NullPointerException if initApplication has not run.
        mRealPayListener.enterBadamSdk(activity, listener);
    }

    @Override
    public void enterBadamSdkSub(final Activity activity, final String sub, final BadamUserListener listener) {
        mRealPayListener.enterBadamSdkSub(activity, sub, listener);
    }

    @Override
    public void quickLoginBadamSdk(Activity activity, BadamUserListener listener) {
        mRealPayListener.quickLoginBadamSdk(activity, listener);
    }

    @Override
    public void quickLoginBadamSdkSub(final Activity activity, final String sub, BadamUserListener listener) {
        mRealPayListener.quickLoginBadamSdkSub(activity, sub, listener);
    }

    @Override
    public void toBindingPhoneActivity(Activity activity, BadamUserListener listener) {
        mRealPayListener.toBindingPhoneActivity(activity, listener);
    }

    @Override
    public void toAccountSwitchActivity(Activity activity, BadamUserListener listener) {
        mRealPayListener.toAccountSwitchActivity(activity, listener);
    }

    @Override
    public void toPhoneRegisterActivity(final Activity activity, boolean needToPhoneLogin, final BadamUserListener listener) {
        mRealPayListener.toPhoneRegisterActivity(activity, needToPhoneLogin, listener);
    }

    @Override
    public void toPhoneLoginActivity(final Activity activity, final BadamUserListener listener) {
        mRealPayListener.toPhoneLoginActivity(activity, listener);
    }

    @Override
    public void upateUserInfo(final Activity activity, final BadamUserListener userListener) {
        mRealPayListener.upateUserInfo(activity, userListener);
    }

    @Override
    public UserBean getUserBean(String type) {
        return mRealPayListener.getUserBean(type);
    }

    @Override
    public void showWindow(Activity activity, String data, BadamUserListener listener) {
        mRealPayListener.showWindow(activity, data, listener);
    }

    @Override
    public void hideWindow(Activity activity) {
        mRealPayListener.hideWindow(activity);
    }

    @Override
    public void addRole(Context mContext, String badamId, String role, String badamToken, String appName, String packName, int version) {
        mRealPayListener.addRole(mContext, badamId, role, badamToken, appName, packName, version);
    }

    @Override
    public void addActive(Context mContext, String badamId, String badamToken) {
        mRealPayListener.addActive(mContext, badamId, badamToken);
    }

    @Override
    public void pay(final Activity activity, String badamId, int price, String productName, String productNo, String detail, final PayResultListener listener) {
        mRealPayListener.pay(activity, badamId, price, productName, productNo, detail, listener);
    }

    @Override
    public void payCash(final Activity activity, String badamId, int price, String productName, String productNo, String detail, PayResultListener listener) {
        mRealPayListener.payCash(activity, badamId, price, productName, productNo, detail, listener);
    }

    @Override
    public void paySub(final Activity activity, String badamId, String subId, int price, String productName, String productNo, String detail, int amount, String extra, final PayResultListener listener) {
        mRealPayListener.paySub(activity, badamId, subId, price, productName, productNo, detail, amount, extra, listener);
    }

    @Override
    public void payCashSub(Activity activity, String badamId, String subId, int price, String productName, String productNo, String detail, int amount, String extra, PayResultListener listener) {
        mRealPayListener.payCashSub(activity, badamId, subId, price, productName, productNo, detail, amount, extra, listener);
    }

    @Override
    public void loginByToken(Activity activity, String name, String badamId, String badamToken, int flags, String appName, BadamUserListener listener) {
        mRealPayListener.loginByToken(activity, name, badamId, badamToken, flags, appName, listener);
    }

    @Override
    public void updateAccountInfo(Activity activity, String badamId, String userName, String gender, String saying, BadamListener listener) {
        mRealPayListener.updateAccountInfo(activity, badamId, userName, gender, saying, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mRealPayListener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume(Activity activity) {
        mRealPayListener.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        mRealPayListener.onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        mRealPayListener.onDestroy(activity);
    }

    @Override
    public int getMainVersionCode() {
        return mRealPayListener.getMainVersionCode();
    }

    @Override
    public String getSdkVersionName() {
        return mRealPayListener.getSdkVersionName();
    }

    @Override
    public int getUpdateVersionCode() {
        return mRealPayListener.getUpdateVersionCode();
    }

    @Override
    public String adFragment() {
        // adFragment and getFragment return null instead of failing when no delegate is loaded
        // yet.
        if (mRealPayListener != null) {
            return mRealPayListener.adFragment();
        }
        return null;
    }

    @Override
    public Fragment getFragment(String action) {
        if (mRealPayListener != null) {
            return mRealPayListener.getFragment(action);
        }
        return null;
    }

    @Override
    public Object router(String action, Object... objects) {
        // Returns null without forwarding when no delegate is loaded, or when the action is null
        // or empty, since TextUtils.isEmpty treats both the same.
        if (mRealPayListener == null || TextUtils.isEmpty(action)) {
            return null;
        }
        return mRealPayListener.router(action, objects);
    }
}
