/*
 * Receives the codes posted by the payment rows and forwards each known code to the shared engine
 * event's pay method; other codes are ignored.
 */
package com.brivirix.pay.sdk.common.view;

import android.os.Handler;
import android.os.Message;

final class PayHandler extends Handler {
	
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what){
			case 2: // 微信支付
				ViewFactory.engineEvent.pay(2);
				break;
			case 3: // 支付宝支付
				ViewFactory.engineEvent.pay(3);
				break;
			case 5: // QQ钱包支付
				ViewFactory.engineEvent.pay(5);
				break;
			default:
				break;
		}
	}
}
