package com.brivirix.wa5.sdk;

import android.content.Context;

import com.brivirix.wa5.sdk.common.manager.ThirdManager;
import com.brivirix.wa5.sdk.common.utils.ParamUtils;

import java.util.Map;

/**
 * 支付入口：校验参数后按支付方式启动 ThirdActivity
 */
public class ThirdApi {

	private static ThirdApi instance;

	public static ThirdApi getInstance() {
		synchronized (ThirdApi.class) {
			if (instance == null) {
				instance = new ThirdApi();
			}
		}
		return instance;
	}

	// 微信支付
	public void wxp(Context context, Map<String, String> map, String returnUrl, IThirdCallback callback, boolean showLoading) {
		pay(context, map, returnUrl, callback, showLoading, "1000200010000000");
	}

	// 支付宝支付
	public void alip(Context context, Map<String, String> map, String returnUrl, IThirdCallback callback, boolean showLoading) {
		pay(context, map, returnUrl, callback, showLoading, "1000200020000000");
	}

	// QQ钱包支付
	public void qqpa(Context context, Map<String, String> map, String returnUrl, IThirdCallback callback, boolean showLoading) {
		pay(context, map, returnUrl, callback, showLoading, "1000200100000000");
	}

	private void pay(Context context, Map<String, String> map, String returnUrl, IThirdCallback callback, boolean showLoading, String type) {
		ParamUtils.getInstance().checkParams(context, map);
		ThirdManager.getInstance().pay(context, map, callback, type, showLoading, returnUrl);
	}
}
