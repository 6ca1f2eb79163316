/*
 * Turns a clicked payment row's tag into a message code posted on ViewFactory's shared handler,
 * which PayHandler then turns into a pay call.
 */
package com.brivirix.pay.sdk.common.view;

import android.view.View;

final class PayClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View paramView) {
		String tag = (String) paramView.getTag();
		// Tags wx, alipay and qqpa become codes 2, 3 and 5; any other tag posts nothing.
		if (tag.equals("wx")) {
			ViewFactory.handler.sendEmptyMessage(2); // 发送微信支付message
		} else if (tag.equals("alipay")) {
			ViewFactory.handler.sendEmptyMessage(3); // 发送支付宝支付message
		} else if (tag.equals("qqpa")) {
			ViewFactory.handler.sendEmptyMessage(5); // qq钱包支付
		}
	}

}
