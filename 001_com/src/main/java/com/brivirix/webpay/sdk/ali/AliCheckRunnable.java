/*
 * Posted five seconds after a QR payment page opens. If the checked package is still not
 * installed, it reports "1021" with the URL "wait" through the manager's callback.
 */
package com.brivirix.webpay.sdk.ali;

import android.content.Context;

import com.brivirix.wa5.sdk.common.utils.AppCheckUtils;

final class AliCheckRunnable implements Runnable{
	
	final AliManager manager;
	
	private final Context context;
	
	AliCheckRunnable(AliManager manager,Context context){
		this.manager = manager;
		this.context = context;
	}
	
	@Override
	public final void run() {
		if(!AppCheckUtils.checkApp(context,"com.eg.android.AlipayGphone")){
			manager.callback.Result("wait", false, "1021");
		}
	}
}
