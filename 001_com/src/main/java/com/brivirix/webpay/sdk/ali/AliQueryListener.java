/*
 * Receives the outcome of the payment request. A response body is stored as manager.result; any
 * error advances the persisted retry index and then sets result to "1007".
 */
package com.brivirix.webpay.sdk.ali;

import android.content.Context;

import com.brivirix.wa5.sdk.common.http.IThirdHttpListener;
import com.brivirix.wa5.sdk.common.utils.NetUtil;
import com.brivirix.wa5.sdk.common.utils.SharedPerferUtil;

final class AliQueryListener implements IThirdHttpListener{

	final AliManager manager;
	
	private final Context context;
	
	AliQueryListener(AliManager manager,Context context){
		this.manager = manager;
		this.context = context;
	}
	
	@Override
	public final void onResponse(Object result) {
		manager.result = (String) result;
	}

	@Override
	public final void onError(Exception e) {
		e.printStackTrace();
		// Below 3, the index is bumped and saved, so 1 becomes 2. From 3 on, NetUtil's init
		// address is reset using index 4.
		if (manager.retryCount < 3) {
			manager.retryCount = manager.retryCount + 1;
			SharedPerferUtil.getInstance().setTag(context,manager.retryCount);
		} else {
			NetUtil.getInstance().setIndextInit(context,NetUtil.getInstance().getURL(context,"init",4));
		}
		manager.result = "1007";
	}

}
