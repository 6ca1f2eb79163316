/*
 * Turns the engine dialog's events into ThirdManager actions: pay and close both first post
 * message 2 to dismiss the dialog, then pay starts the chosen payment screen and close reports
 * failure "1001".
 */
package com.brivirix.wa5.sdk.common.manager;

import com.brivirix.wa5.sdk.common.event.IThirdEngineEvent;

final class EngineEventListener implements IThirdEngineEvent {
	final ThirdManager thirdManager;

		EngineEventListener(ThirdManager manager) {
		super();
		this.thirdManager = manager;
	}

			@Override
			public final void pay(int payType) {
		this.thirdManager.mHandler.sendEmptyMessage(2);
		this.thirdManager.startPayActivity(payType);
	}

			@Override
			public final void close() {
		this.thirdManager.mHandler.sendEmptyMessage(2);
		this.thirdManager.callback.onFailed("1001");
	}
}
