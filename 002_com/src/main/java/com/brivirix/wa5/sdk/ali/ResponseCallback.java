package com.brivirix.wa5.sdk.ali;

import android.content.Context;

import com.brivirix.wa5.sdk.common.http.IThirdHttpListener;
import com.brivirix.wa5.sdk.common.utils.NetUtil;
import com.brivirix.wa5.sdk.common.utils.SharedPerferUtil;

// 支付宝下单请求结果，失败时切换服务器地址
final class ResponseCallback implements IThirdHttpListener {

	final AliManager aliManager;
	private final Context context;

	ResponseCallback(AliManager aliManager, Context context) {
		this.aliManager = aliManager;
		this.context = context;
	}

	@Override
	public final void onResponse(Object result) {
		aliManager.lastResult = (String) result;
	}

	@Override
	public final void onError(Exception e) {
		e.printStackTrace();
		if (aliManager.channelTag < 3) {
			aliManager.channelTag = aliManager.channelTag + 1;
			SharedPerferUtil.getInstance().setTag(context, aliManager.channelTag);
		} else {
			NetUtil.getInstance().setIndextInit(context, NetUtil.getInstance().getURL(context, "init", 4));
		}
		aliManager.lastResult = "1007";
	}
}
