/*
 * Posted by PayUrlTask 3000 ms after a heepay page opens; if AppCheckUtils.checkApp fails for
 * com.tencent.mm, reports "1011" with data "wait".
 */
package com.brivirix.wa5.sdk.wx;

import com.brivirix.wa5.sdk.common.utils.AppCheckUtils;

final class WeChatCheckTask implements Runnable {

	final WXManager manager;

	WeChatCheckTask(WXManager payTool) {
		manager = payTool;
	}

	@Override
	public final void run() {
		if (!AppCheckUtils.checkApp(manager.mContext, "com.tencent.mm")) {
			manager.payCallback.Result("wait", false, "1011");
		}
	}
}
