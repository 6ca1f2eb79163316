package com.fentenix.interfaces.callback;

/**
 * 支付渠道的支付结果回调
 */
public interface PayCallback {
	void onPaySuccess();

	void onPayFail(String errMsg);

	void onPayCancel(int payType);
}
