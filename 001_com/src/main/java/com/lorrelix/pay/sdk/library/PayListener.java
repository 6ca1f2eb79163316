package com.lorrelix.pay.sdk.library;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;

import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.library.modle.UserReq;

/**
 * Contract shared by BadamSdk and the implementation created by PayJarLoader. BadamSdk forwards
 * each method one to one, so a method added here needs a forwarding method there too.
 */
public interface PayListener {
    /**
     * 应用初始化
     *
     * @param application 应用实例
     * @param appId       应用编号
     * @param secret      应用秘钥
     */
    void initApplication(Application application, String appId, String secret);

    /**
     * 应用初始化
     *
     * @param application 应用实例
     * @param appId       应用编号
     * @param secret      应用秘钥
     * @param platform    当前语言
     */
    void init(Application application, String appId, String secret, int platform);

    /**
     * Activity class to open after the splash. Through BadamSdk the call is dropped when no
     * delegate exists yet.
     */
    void splashTo(Class splash);


    /**
     * Activity初始化
     *
     * @param activity     当前Activity
     * @param callBackPort 当前语言
     * @param listener     初始化监听
     */
    void initActivity(Activity activity, int callBackPort, InitListener listener);

    /**
     * 进入SDK，根据登录态，进入个人中心或者登录页
     *
     * @param activity 当前Activity
     */
    void enterBadamSdk(Activity activity);

    /**
     * SDK一键登录,进入个人中心或者根据用户情况拉新开启登录
     *
     * @param activity 当前Activity
     */
    void quickLoginBadamSdk(Activity activity);

    /**
     * 进入绑定手机号页面
     *
     * @param activity 当前Activity
     */
    void toBindingPhoneActivity(Activity activity);

    /**
     * 拉起账号管理，可进行切换账号等
     *
     * @param activity 当前Activity
     */
    void toAccountSwitchActivity(Activity activity);

    /**
     * 开启手机号注册页
     *
     * @param activity 当前Activity
     * @param isBinded 标识是否是从手机绑定前进入此页面
     */
    void toPhoneRegisterActivity(Activity activity, boolean isBinded);

    /**
     * 开启手机号登录
     *
     * @param activity 当前Activity
     */
    void toPhoneLoginActivity(Activity activity);

    /**
     * 获取登录成功后用户基本信息
     */
    UserBean getUserBean();

    /**
     * 显示悬浮窗
     *
     * @param activity 调用此方法的Activity
     */
    void showWindow(Activity activity);

    /**
     * 隐藏悬浮窗
     *
     * @param activity 调用此方法的Activity
     */
    void hideWindow(Activity activity);

    /**
     * 回调用户角色信息
     */
    void addRole(Activity activity, UserReq userReq, InitListener initListener);

    /**
     * 支付
     *
     * @param activity     调用此方法的Activity
     * @param goodsId      道具Id
     * @param price        价格
     * @param goodsName    道具名称
     * @param goodsDes     道具描述
     * @param gameUserName 游戏内用户名
     * @param payResult    支付结果回调监听
     */
    void pay(Activity activity, String goodsId, int price, String goodsName, String goodsDes, String gameUserName, PayResultListener payResult);


    /**
     * 充币接口
     */
    void payCash(Activity activity, String goodsId, int price, String goodsName, String goodsDes, String gameUserName, PayResultListener payResult);

    /**
     * 支付回调
     *
     * @param requestCode 请求码
     * @param resultCode  回调结果码
     * @param data        返回的Intent数据
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);


    /**
     * The three lifecycle hooks are meant to be called from the host Activity's matching
     * callbacks.
     */
    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    void setSelectPayWayHandler(ISelectPayWay handler);

    /**
     * The version getters are answered by the delegate, so through BadamSdk they need init first.
     */
    int getMainVersionCode();

    int getUpdateVersionCode();

    String getSdkVersionName();

    /**
     * Through BadamSdk, these two return null before init instead of throwing.
     */
    String adFragment();

    Fragment getFragment(String TAG);
}
