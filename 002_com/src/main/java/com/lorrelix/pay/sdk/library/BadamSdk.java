package com.lorrelix.pay.sdk.library;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.ui.UiManager;

public class BadamSdk implements PayListener {
	private PayJarLoader mInnerImpl;
	private PayListener mRealPayListener;

	public static PayListener getInstance() {
		return InstanceHolder.instance;
	}

	private static class InstanceHolder {
		private static final BadamSdk instance = new BadamSdk(new PayJarLoader());
	}

	private BadamSdk(PayJarLoader mInnerImpl) {
		this.mInnerImpl = mInnerImpl;
	}

	@Override
	public void initApplication(Application app) {
		mRealPayListener = mInnerImpl.createListener(app);
		mRealPayListener.initApplication(app);
	}

	@Override
	public void init(Application app, int lang) {
		mRealPayListener = mInnerImpl.createListener(app);
		InnerConsts.LANG = lang;
		mRealPayListener.init(app, lang);
	}

	@Override
	public void initActivity(Activity activity, String appID, String secretKey, int lang, InitListener listener) {
		InnerConsts.APP_ID = appID;
		InnerConsts.SECRET = secretKey;
		InnerConsts.LANG = lang;
		mRealPayListener.initActivity(activity, appID, secretKey, lang, listener);
	}

	@Override
	public void enterBadamSdk(Activity activity) {
		UiManager.clearHistory();
		mRealPayListener.enterBadamSdk(activity);
	}

	@Override
	public void quickLoginBadamSdk(Activity activity) {
		mRealPayListener.quickLoginBadamSdk(activity);
	}

	@Override
	public void showWindow(Activity activity) {
		mRealPayListener.showWindow(activity);
	}

	@Override
	public void hideWindow(Activity activity) {
		mRealPayListener.hideWindow(activity);
	}

	@Override
	public void addRole(Activity activity, UserReq userReq, InitListener addRoleLisntener) {
		mRealPayListener.addRole(activity, userReq, addRoleLisntener);
	}

	@Override
	public void pay(Activity activity, String out_trade_no, int money, String productName, String productDesc, String extraData, PayResultListener payResultListener) {
		mRealPayListener.pay(activity, out_trade_no, money, productName, productDesc, extraData, payResultListener);
	}

	@Override
	public void payCash(Activity activity, String out_trade_no, int money, String productName, String productDesc, String extraData, PayResultListener payResultListener) {
		mRealPayListener.payCash(activity, out_trade_no, money, productName, productDesc, extraData, payResultListener);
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
    public void setSelectPayWayHandler(ISelectPayWay selectHandler) {
        mRealPayListener.setSelectPayWayHandler(selectHandler);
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
}
