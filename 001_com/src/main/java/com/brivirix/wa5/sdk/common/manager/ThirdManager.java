/*
 * Runs a payment flow from a caller's parameter map: a pay call copies the map into a ThirdInfo,
 * then either posts message 1 so ManagerMessageHandler shows a selection dialog, or maps a type
 * string straight to a code and launches ThirdActivity. The dialog's choice comes back through
 * EngineEventListener into startPayActivity. Context, callback, info and dialogs sit in
 * package-visible fields of one shared instance that the handler and listener read, so each pay
 * call replaces the last call's state.
 */
package com.brivirix.wa5.sdk.common.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.brivirix.wa5.sdk.IThirdCallback;
import com.brivirix.wa5.sdk.ThirdActivity;
import com.brivirix.wa5.sdk.ThirdApi;
import com.brivirix.wa5.sdk.common.ThirdInfo;
import com.brivirix.wa5.sdk.common.event.IThirdEngineEvent;
import com.brivirix.wa5.sdk.common.log.Logger;
import com.brivirix.wa5.sdk.common.log.LoggerFactory;
import com.brivirix.pay.sdk.common.view.ThirdEngineDialog;
import com.brivirix.pay.sdk.common.view.ThirdLoadingDialog;
import com.brivirix.wa5.sdk.wx.ActivityCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 第三方管理类
 * 
 */
public class ThirdManager {

	private static Logger logger = LoggerFactory.getInstance(ThirdManager.class. getSimpleName());
	private static ThirdManager instance;
	
	Context mContext;
	Handler mHandler;
	IThirdEngineEvent engineEvent;// 引擎事件
	IThirdCallback callback;// 支付结果回调
	
	ThirdInfo info;// 支付信息
	
	ThirdEngineDialog engineDialog;
	ThirdLoadingDialog loadingDialog;
	
	private boolean showLoading;// 是否显示loading
	
	private String returnUrl = "";
	
	private ThirdManager() {
		// The Handler gets no Looper argument, so it binds to the Looper of the thread that first
		// calls getInstance; that thread must have one.
		mHandler = new ManagerMessageHandler(ThirdManager.this);
		engineEvent = new EngineEventListener(ThirdManager.this);
		showLoading = false;
	}
	
	public static ThirdManager getInstance(){
		// Lazy creation under a lock on ThirdApi.class; later calls reuse the same instance.
		synchronized (ThirdApi.class) {
			if(instance == null){
				instance = new ThirdManager();
			}
		}
		return instance;
	}
	
	/**
	 * The map must be a HashMap or the cast fails, and every key read here must be present, since
	 * each value is trimmed with no null check, including inside encodeUtf8.
	 */
	@SuppressWarnings("unchecked")
	private void fillInfo(Map map) {
		HashMap<String, String> hash = (HashMap<String, String>) map;
		info = new ThirdInfo();
		info.setAppId((hash.get("appId")).trim());
		// The fee id is always "0", whatever the map holds.
		info.setAppFeeId("0");
		info.setPartnerId((hash.get("channelId")).trim());
		info.setQd((hash.get("qn")).trim());
		info.setSign((hash.get("key")).trim());
		info.setPriciePointName(encodeUtf8((hash
				.get("pricePointName")).trim()));
		info.setPriciePointDec((hash.get("pricePointDec")).trim());
		info.setMoney((hash.get("money")).trim());
		info.setCpparam(encodeUtf8(hash.get("cpParam")));
		info.setAppName(encodeUtf8(hash.get("appName")));
		info.setPackageName(encodeUtf8(hash
				.get("packageName")));
		if(!TextUtils.isEmpty(returnUrl)){
			returnUrl = URLEncoder.encode(returnUrl);
			info.setReturn_url(returnUrl);
		}else{
			info.setReturn_url("");
		}
	}
	
	/**
	 * 对参数进行utf-8编码
	 * 
	 * @param value
	 */
	private static String encodeUtf8(String value) {
		// Trims, then form-encodes as UTF-8, e.g. " a b&c " gives "a+b%26c"; if the charset were
		// rejected, the untrimmed input comes back.
		String codedString = value;
		try {
			codedString = URLEncoder.encode(value.trim(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			// 编码失败时返回原值
		}
		return codedString;
	}
	
	/**
	 * 显示充值引擎对话框
	 */
	public void pay(Context context, final Map map,
			IThirdCallback callback1, boolean showLoadingDialog,
			String returnUrl) {
		// Stores the shared state before fillInfo, then posts message 1 so the dialog is built on
		// the handler's thread.
		mContext = context;
		this.returnUrl = returnUrl;
		callback = callback1;
		showLoading = showLoadingDialog;
		fillInfo(map);
		mHandler.sendEmptyMessage(1);
	}
	
	/**
	 * 根据计费类型直接启动一个充值引擎
	 */
	public void pay(Context context, final Map map,
			IThirdCallback callback1, String type,
			boolean showLoadingDialog, String returnUrl) {
		mContext = context;
		this.returnUrl = returnUrl;
		callback = callback1;
		showLoading = showLoadingDialog;
		fillInfo(map);
		// Each of the four accepted type strings maps to one code from 2 to 5; any other string
		// reports "1000" and opens nothing, and a null type throws here.
		if (type.equals("1000200010000000")) {
			startPayActivity(2);
		} else if (type.equals("1000200020000000")) {
			startPayActivity(3);
		} else if (type.equals("1000200090000000")) {
			startPayActivity(4);
		} else if (type.equals("1000200100000000")) {
			startPayActivity(5);
		} else {
			callback.onFailed("1000");
		}
	}
	
	/**
	 * 设置回调函数
	 */
	 public void setThirdCallback(ActivityCallback actcall) {
		 // Hands over the callback from the latest pay call, which is null before any pay.
		 actcall.setPaCallback(callback);
	 }
	
	/**
	 * Codes 2 to 5 each post message 3 if loading was asked for, stamp info with the type string
	 * for that code, and start ThirdActivity with info under "paInfo"; any other code does
	 * nothing. FLAG_ACTIVITY_NEW_TASK lets the start work when mContext is not an Activity.
	 */
	void startPayActivity(int code) {
		switch (code) {
		case 2:
			if (showLoading) {
				mHandler.sendEmptyMessage(3);
			}
			info.setPaType("1000200010000000");
			Intent paintent = new Intent(mContext, ThirdActivity.class);
			Bundle paBundle = new Bundle();
			paBundle.putSerializable("paInfo", info);
			paintent.putExtras(paBundle);
			paintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(paintent);
			break;
		case 3:
			if (showLoading) {
				mHandler.sendEmptyMessage(3);
			}
			info.setPaType("1000200020000000");
			Intent ltcintent = new Intent(mContext, ThirdActivity.class);
			Bundle ltcBundle = new Bundle();
			ltcBundle.putSerializable("paInfo", info);
			ltcintent.putExtras(ltcBundle);
			ltcintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(ltcintent);
			break;
		case 4:
			if (showLoading) {
				mHandler.sendEmptyMessage(3);
			}
			info.setPaType("1000200090000000");
			Intent dxintent = new Intent(mContext, ThirdActivity.class);
			Bundle dxBundle = new Bundle();
			dxBundle.putSerializable("paInfo", info);
			dxintent.putExtras(dxBundle);
			dxintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(dxintent);
			break;
		case 5:
			if (showLoading) {
				mHandler.sendEmptyMessage(3);
			}
			info.setPaType("1000200100000000");
			Intent yintent = new Intent(mContext, ThirdActivity.class);
			Bundle yBundle = new Bundle();
			yBundle.putSerializable("paInfo", info);
			yintent.putExtras(yBundle);
			yintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(yintent);
			break;
		}
	}
	
	/**
	 * 关闭支付加载框
	 */
	public void closeLoading() {
		// 关闭支付引擎loading
		mHandler.sendEmptyMessage(4);
	}
	
}
