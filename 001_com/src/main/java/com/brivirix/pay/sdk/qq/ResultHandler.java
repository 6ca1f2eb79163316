/*
 * Handler that passes the string carried by message 888 to the manager's callback as a result with
 * no URL; other codes are ignored.
 */
package com.brivirix.pay.sdk.qq;

import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler {
	final QQManager manager;

	ResultHandler(QQManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 888:
			String result = (String) msg.obj;
			manager.callback.Result(null, false, result);
			break;
		default:
			break;
		}
	}
}
