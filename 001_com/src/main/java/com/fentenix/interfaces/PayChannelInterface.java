/*
 * Contract for a payment channel: startPay receives the host activity, the order and a callback.
 */
package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;

public interface PayChannelInterface {
	public void startPay(Activity activity, OrderBean bean, PayCallback callback);
	
}
