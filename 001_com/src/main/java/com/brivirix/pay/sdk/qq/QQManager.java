/*
 * Singleton that starts a payment for one ThirdInfo and reports its outcome through an
 * ActivityCallback. pay stores the order info, callback and handler on the instance, then runs
 * PayTask; PayTask and HttpCallback read and write the package-private fields directly. Because
 * the instance is shared, a second pay call replaces the info and callback of the first.
 */
package com.brivirix.pay.sdk.qq;

import android.content.Context;
import android.os.Handler;

import com.brivirix.wa5.sdk.wx.ActivityCallback;
import com.brivirix.wa5.sdk.common.ThirdInfo;
import com.brivirix.wa5.sdk.common.utils.Md5SignUtils;
import com.brivirix.wa5.sdk.common.utils.NetUtil;
import com.brivirix.wa5.sdk.common.utils.SharedPerferUtil;

public class QQManager {
	private static QQManager instance = null;
	/**
	 * Its message 888 is forwarded to the callback.
	 */
	private Handler mHandler = new ResultHandler(this);// 回调handler
	ActivityCallback callback;
	String requestUrl = null;// 下单url
	ThirdInfo info;
	/**
	 * Index of the base URL, reloaded from shared preferences before each request.
	 */
	int urlIndex = 1;
	String response;
	Handler handler;

	private QQManager() {
	}

	public static QQManager getInstance() {
		// The lock ensures only one instance is created when threads race on first use.
		synchronized (QQManager.class) {
			if (instance == null) {
				instance = new QQManager();
			}
		}
		return instance;
	}

	public void pay(Context context, ThirdInfo info,
			ActivityCallback callback , Handler handler) {
		this.info = info;
		this.callback = callback;
		this.handler = handler;
		new PayTask(this,context).execute();
	}

	/**
	 * Builds a signed query URL for the current order and passes it to the callback with the given
	 * result text, such as YES.
	 */
	final void reportQueryResult(Context context ,String strResult) {
		String sign = Md5SignUtils.Third_MD5_Sign("partner_id="
				+ info.getPartnerId() + "&app_id=" + info.getAppId()
				+ "&out_trade_no=" + info.getCpparam(), info.getSign());
		/* 获取url */
		urlIndex = (SharedPerferUtil.getInstance().getTag(context));
		String baseUrl = NetUtil.getInstance().getURL(context, "query",
				urlIndex);
		String url = baseUrl + "partner_id=" + info.getPartnerId()
				+ "&app_id=" + info.getAppId() + "&out_trade_no=" + info.getCpparam()
				+ "&sign=" + sign;
		callback.Result(url, false, strResult);// 信息回调
	}
	
	/**
	 * Sends only the code, with no URL.
	 */
	final void reportError(String strResult) {
		callback.Result(null, false, strResult);// 信息回调
	}

}
