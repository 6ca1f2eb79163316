package com.brivirix.wa5.sdk;

/**
 * 支付结果回调
 */
public interface IThirdCallback {
	void onSuccess();

	void onFailed(String errorCode);
}
