package com.brivirix.wa5.sdk.common.http;

/**
 * 网络请求结果回调
 */
public interface IThirdHttpListener {
	void onResponse(Object response);

	void onError(Exception e);
}
