/*
 * Singleton facade that implements PayListener by forwarding each call to a delegate that
 * PayJarLoader creates. initApplication or init must run first. Each builds a new delegate with
 * createListener(application), writes the app id and secret (and, for init, the language) into
 * InnerConsts statics, then forwards the init call. The methods that follow forward straight to
 * that delegate. Only splashTo, adFragment and getFragment check for a missing delegate; the rest
 * need an earlier init call.
 */
package com.lorrelix.pay.sdk.library;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;

import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.library.modle.UserReq;

public class BadamSdk implements PayListener {
    /**
     * Null until initApplication or init runs; each of those calls replaces it with a freshly
     * created delegate.
     */
    private PayListener mRealPayListener;
    /**
     * Set once by the private constructor; used only to create the delegate.
     */
    private PayJarLoader mInnerImpl;
    /**
     * Holds the class last passed to splashTo, recorded only while a delegate exists.
     */
    public Class splash;


    /**
     * The holder class is initialised on the first getInstance call, so the single instance and
     * its loader are built lazily and exactly once under the JVM's class-initialisation rules.
     */
    private static class SingletonHolder {
        private static final BadamSdk instance = new BadamSdk(new PayJarLoader());
    }

    /**
     * Returned as the interface type, so callers see only PayListener methods.
     */
    public static PayListener getInstance() {
        return SingletonHolder.instance;
    }

    private BadamSdk(PayJarLoader mInnerImpl) {
        this.mInnerImpl = mInnerImpl;
    }

    /**
     * 应用初始化
     *
     * @param application 应用实例
     * @param appId       应用编号
     * @param secret      应用秘钥
     */
    @Override
    public void initApplication(Application application, String appId, String secret) {
        // The delegate is created before the statics are written, and it is initialised only after
        // they are set. Calling this again replaces the delegate.
        mRealPayListener = mInnerImpl.createListener(application);
        InnerConsts.APP_ID = appId;
        InnerConsts.SECRET = secret;
        mRealPayListener.initApplication(application, appId, secret);
    }

    /**
     * 应用初始化
     *
     * @param application 应用实例
     * @param appId       应用编号
     * @param secret      应用秘钥
     * @param type        当前语言
     */
    @Override
    public void init(Application application, String appId, String secret, int type) {
        mRealPayListener = mInnerImpl.createListener(application);
        // Stores the language passed as type; initActivity later overwrites it with its own lang.
        InnerConsts.setLang(type);
        InnerConsts.APP_ID = appId;
        InnerConsts.SECRET = secret;
        mRealPayListener.init(application, appId, secret, type);
    }

    @Override
    public void splashTo(Class splash) {
        // With no delegate the call is dropped and the splash field stays unchanged.
        if (mRealPayListener != null) {
            mRealPayListener.splashTo(splash);
            this.splash = splash;
        }
    }

    /**
     * Activity初始化
     *
     * @param activity 当前Activity
     * @param lang     当前语言
     * @param listener 初始化监听
     */
    @Override
    public void initActivity(Activity activity, int lang, final InitListener listener) {
        // Updates the shared language each time an activity initialises, before the delegate sees
        // the call.
        InnerConsts.setLang(lang);
        mRealPayListener.initActivity(activity, lang, listener);
    }

    /**
     * 进入SDK，根据登录态，进入个人中心或者登录页
     *
     * @param activity 当前Activity
     */
    @Override
    public void enterBadamSdk(Activity activity) {
        mRealPayListener.enterBadamSdk(activity);
    }

    /**
     * SDK一键登录,进入个人中心或者根据用户情况拉新开启登录
     *
     * @param activity 当前Activity
     */
    @Override
    public void quickLoginBadamSdk(Activity activity) {
        mRealPayListener.quickLoginBadamSdk(activity);
    }

    /**
     * 进入绑定手机号页面
     *
     * @param activity 当前Activity
     */
    @Override
    public void toBindingPhoneActivity(Activity activity) {
        mRealPayListener.toBindingPhoneActivity(activity);
    }

    /**
     * 拉起账号管理，可进行切换账号等
     *
     * @param activity 当前Activity
     */
    @Override
    public void toAccountSwitchActivity(Activity activity) {
        mRealPayListener.toAccountSwitchActivity(activity);
    }

    /**
     * 开启手机号注册页
     *
     * @param activity 当前Activity
     * @param isBinded 标识是否是从手机绑定前进入此页面
     */
    @Override
    public void toPhoneRegisterActivity(Activity activity, boolean isBinded) {
        mRealPayListener.toPhoneRegisterActivity(activity, isBinded);
    }

    /**
     * 开启手机号登录
     *
     * @param activity 当前Activity
     */
    @Override
    public void toPhoneLoginActivity(Activity activity) {
        mRealPayListener.toPhoneLoginActivity(activity);
    }

    /**
     * 获取登录成功后用户基本信息
     */
    @Override
    public UserBean getUserBean() {
        // Returns whatever the delegate holds; nothing is cached in this class.
        return mRealPayListener.getUserBean();
    }

    /**
     * 显示悬浮窗
     *
     * @param activity 调用此方法的Activity
     */
    @Override
    public void showWindow(Activity activity) {
        mRealPayListener.showWindow(activity);
    }

    /**
     * 隐藏悬浮窗
     *
     * @param activity 调用此方法的Activity
     */
    @Override
    public void hideWindow(Activity activity) {
        mRealPayListener.hideWindow(activity);
    }

    /**
     * 回调用户角色信息
     */
    @Override
    public void addRole(Activity activity, UserReq userReq, InitListener initListener) {
        mRealPayListener.addRole(activity, userReq, initListener);
    }

    /**
     * 道具购买
     *
     * @param activity     调用此方法的Activity
     * @param goodsId      道具Id
     * @param price        道具兑换币数量
     * @param goodsName    道具名称
     * @param goodsDes     道具描述
     * @param gameUserName 游戏内用户名
     * @param payResult    支付结果
     */
    @Override
    public void pay(final Activity activity, String goodsId, int price, String goodsName, String goodsDes, String gameUserName, PayResultListener payResult) {
        // The price is an int passed through unchanged, as are all the other arguments and the
        // result listener.
        mRealPayListener.pay(activity, goodsId, price, goodsName, goodsDes, gameUserName, payResult);
    }

    /**
     * 充币
     *
     * @param activity     调用此方法的Activity
     * @param goodsId      道具Id
     * @param price        道具兑换币数量
     * @param goodsName    道具名称
     * @param goodsDes     道具描述
     * @param gameUserName 游戏内用户名
     * @param payResult    支付结果
     */
    @Override
    public void payCash(final Activity activity, String goodsId, int price, String goodsName, String goodsDes, String gameUserName, PayResultListener payResult) {
        // Same arguments as pay, but sent to the delegate's separate coin top-up entry point.
        mRealPayListener.payCash(activity, goodsId, price, goodsName, goodsDes, gameUserName, payResult);
    }

    /**
     * 支付回调
     *
     * @param requestCode 请求码
     * @param resultCode  回调结果码
     * @param data        返回的Intent数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result unfiltered; the delegate decides which request codes
        // belong to it.
        mRealPayListener.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The three lifecycle hooks are passed through one to one and need an initialised delegate.
     */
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
    public void setSelectPayWayHandler(ISelectPayWay handler) {
        mRealPayListener.setSelectPayWayHandler(handler);
    }

    /**
     * The version getters report the delegate's values, not the constants of this library module.
     */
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
        // Gives null before init instead of dereferencing the missing delegate.
        if (mRealPayListener != null) {
            return mRealPayListener.adFragment();
        }
        return null;
    }

    @Override
    public Fragment getFragment(String tag) {
        // The tag is passed through; null when there is no delegate.
        if (mRealPayListener != null) {
            return mRealPayListener.getFragment(tag);
        }
        return null;
    }
}
