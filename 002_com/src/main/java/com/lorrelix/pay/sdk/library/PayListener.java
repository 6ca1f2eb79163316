package com.lorrelix.pay.sdk.library;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.lorrelix.pay.sdk.library.modle.UserReq;

/**
 * 游戏支付接口
 */
public interface PayListener {
	/**
	 * Application初始化
	 */
	void initApplication(Application app);

	/**
	 * 登录sdk前的初始化,方便传递参数
	 */
	void init(Application app, int lang);

	/**
	 * 登录sdk前的初始化
	 *
	 * @param activity  游戏activity
	 * @param appID     appid
	 * @param secretKey 密钥
	 * @param lang      语言
	 * @param initListener      游戏端的回调监听
	 */
	void initActivity(Activity activity, String appID, String secretKey, int lang, final InitListener initListener);

	/**
	 * 进入sdk
	 */
	void enterBadamSdk(final Activity activity);


	/**
	 * 快捷登录
	 */
	void quickLoginBadamSdk(Activity activity);

	/**
	 * 显示sdk的悬浮窗
	 */
	void showWindow(final Activity activity);

	/**
	 * 隐藏sdk的悬浮窗
	 */
	void hideWindow(final Activity activity);

	/**
	 * 添加角色
	 *
	 * @param userReq  用户角色信息
	 * @param lisntener  用户的回调监听
	 */
	void addRole(final Activity activity, UserReq userReq, final InitListener lisntener);

	/**
	 * 支付点卷
	 *
	 * @param out_trade_no 游戏订单号
	 * @param money        金额
	 * @param extraData    额外信息(游戏端填充)
	 * @param payResultListener    支付回调
	 */
	void pay(Activity activity, String out_trade_no, int money, String productName, String productDesc, String extraData, PayResultListener payResultListener);

	void payCash(Activity activity, String out_trade_no, int money, String productName, String productDesc, String extraData, PayResultListener payResultListener);

	void onActivityResult(int requestCode, int resultCode, Intent pIntent);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onDestroy(Activity activity);


    void setSelectPayWayHandler(ISelectPayWay selectHandler);

	int getMainVersionCode();

	int getUpdateVersionCode();

	String getSdkVersionName();
}
