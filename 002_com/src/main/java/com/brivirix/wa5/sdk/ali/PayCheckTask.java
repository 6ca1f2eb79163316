package com.brivirix.wa5.sdk.ali;

import android.content.Context;
import android.widget.Toast;

import com.brivirix.wa5.sdk.common.utils.AppCheckUtils;

// 支付宝网页支付：未安装支付宝时提示
final class PayCheckTask implements Runnable {

	final AliManager aliManager;
	private final Context context;

	PayCheckTask(AliManager aliManager, Context context) {
		this.aliManager = aliManager;
		this.context = context;
	}

	@Override
	public final void run() {
		if (!AppCheckUtils.checkApp(context, "com.eg.android.AlipayGphone")) {
			Toast.makeText(context, "支付宝未安装，或者未检测到支付宝", Toast.LENGTH_LONG).show();
		}
	}
}
