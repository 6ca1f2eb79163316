/*
 * Posted five seconds after a non-QR payment page opens. If the checked package is still missing,
 * it shows a long toast on the given context instead of reporting through the callback.
 */
package com.brivirix.webpay.sdk.ali;

import android.content.Context;
import android.widget.Toast;

import com.brivirix.wa5.sdk.common.utils.AppCheckUtils;

final class AliInstallNoticeRunnable implements Runnable{

	final AliManager manager;
	
	private final Context context;
	
	AliInstallNoticeRunnable(AliManager manager,Context context){
		this.manager = manager;
		this.context = context;
	}
	
	@Override
	public final void run() {
		if(!AppCheckUtils.checkApp(context,"com.eg.android.AlipayGphone")){
			Toast.makeText(context, "支付宝未安装，或者未检测到支付宝", Toast.LENGTH_LONG).show();
		}
	}
	
}
