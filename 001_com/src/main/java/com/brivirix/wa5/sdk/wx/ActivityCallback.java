/*
 * Payment result sink used by WXManager: Result gets a query URL with a status, or null or "wait"
 * with an error code.
 */
package com.brivirix.wa5.sdk.wx;

import com.brivirix.wa5.sdk.IThirdCallback;

/**
 * @功能说明: 跳转页面回调接口
 */

public interface ActivityCallback {
	public void setPaCallback(IThirdCallback PaCallback);

	public void Result(String data, final boolean isNeedQuery, final String result);
	
	public void Succ();
}
