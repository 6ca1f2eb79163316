/*
 * Delivers the codes posted by sendResult. Message 888 calls the callback with a null URL, false
 * and the code; every other message is ignored.
 */
package com.brivirix.webpay.sdk.ali;

import android.os.Handler;
import android.os.Message;

final class AliResultHandler extends Handler{

	final AliManager manager;
	
	AliResultHandler(AliManager manager){
		this.manager = manager;
	}
	
	/**
	 * 处理结果
	 */
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 888: {
			String code = (String) msg.obj;
			manager.callback.Result(null,false, code);
			break;
		}
		default:
			break;
		}
	}

}
