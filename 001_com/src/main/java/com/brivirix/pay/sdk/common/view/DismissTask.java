/*
 * Timer task that dismisses the loading dialog it was built with when the timer fires.
 */
package com.brivirix.pay.sdk.common.view;

import java.util.TimerTask;

final class DismissTask extends TimerTask{
	
	final ThirdLoadingDialog dialog;
	
	DismissTask(ThirdLoadingDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	@Override
	public final void run() {
		dialog.dismiss();
	}
}
