package com.brivirix.wa5.sdk.ali;

import android.os.Handler;
import android.os.Message;

// 支付宝下单错误码回调
final class ResultHandler extends Handler {

	final AliManager aliManager;

	ResultHandler(AliManager aliManager) {
		this.aliManager = aliManager;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 888) {
			aliManager.callback.Result(null, false, (String) msg.obj);
		}
	}
}
