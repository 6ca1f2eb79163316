/*
 * Receives the result of the order request and stores it in the manager's response field. On error
 * it moves the stored base URL index forward and stores code 1007 as the response.
 */
package com.brivirix.pay.sdk.qq;

import android.content.Context;

import com.brivirix.wa5.sdk.common.http.IThirdHttpListener;
import com.brivirix.wa5.sdk.common.utils.NetUtil;
import com.brivirix.wa5.sdk.common.utils.SharedPerferUtil;

final class HttpCallback implements IThirdHttpListener {
	final QQManager manager;
	private final Context context;
	
	HttpCallback(QQManager manager,Context context){
		this.manager = manager;
		this.context = context;
	}

	@Override
	public final void onResponse(Object response) {
		manager.response = (String) response;
	}

	@Override
	public final void onError(Exception e) {
		e.printStackTrace();
		// Index 1 goes to 2 and 2 goes to 3; at 3 or more it instead passes the init URL at index
		// 4 to NetUtil.setIndextInit.
		if (manager.urlIndex < 3) {
			manager.urlIndex +=1;
			SharedPerferUtil.getInstance().setTag(context,
					manager.urlIndex);
		} else {
			NetUtil.getInstance().setIndextInit(context,
					NetUtil.getInstance().getURL(context, "init", 4));
		}
		manager.response = "1007";
	}
}
