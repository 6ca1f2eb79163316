package com.brivirix.wa5.sdk.ali;

import android.content.Context;

import com.brivirix.wa5.sdk.common.utils.AppCheckUtils;

// 支付宝二维码支付：未安装支付宝时回调1021
final class QrPayCheckTask implements Runnable {

	final AliManager aliManager;
	private final Context context;

	QrPayCheckTask(AliManager aliManager, Context context) {
		this.aliManager = aliManager;
		this.context = context;
	}

	@Override
	public final void run() {
		if (!AppCheckUtils.checkApp(context, "com.eg.android.AlipayGphone")) {
			aliManager.callback.Result("wait", false, "1021");
		}
	}
}
