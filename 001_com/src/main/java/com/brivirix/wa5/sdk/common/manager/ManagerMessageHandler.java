/*
 * Does ThirdManager's dialog work on this handler's thread, chosen by message code: 1 shows the
 * engine dialog, 2 dismisses it, 3 shows a loading dialog, 4 dismisses it, and other codes are
 * ignored.
 */
package com.brivirix.wa5.sdk.common.manager;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brivirix.pay.sdk.common.view.ThirdEngineDialog;
import com.brivirix.pay.sdk.common.view.ThirdLoadingDialog;
import com.brivirix.pay.sdk.common.view.ThirdEngineDialog$Builder;
import com.brivirix.pay.sdk.common.view.ThirdLoadingDialog$Builder;
import com.brivirix.pay.sdk.common.view.ViewFactory;

final class ManagerMessageHandler extends Handler {
	final ThirdManager thirdManager;
	
	ManagerMessageHandler(ThirdManager manager) {
		this.thirdManager = manager;
	}
	
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:// 显示引擎对话框
			// Needs fillInfo to have run, since the dialog shows info's money and sends its clicks
			// to engineEvent; each message 1 builds a new dialog and overwrites the field.
			View view = ViewFactory.creator(thirdManager.mContext);
			thirdManager.engineDialog = (new ThirdEngineDialog$Builder(thirdManager.mContext)).create(view,
					thirdManager.info.getMoney(), thirdManager.engineEvent);
			thirdManager.engineDialog.show();
			break;
		case 2:// 关闭引擎对话框
			// The null and isShowing checks make a close before any show, or a repeated close, do
			// nothing.
			if (thirdManager.engineDialog != null && thirdManager.engineDialog.isShowing()) {
				thirdManager.engineDialog.dismiss();
			}
			break;
		case 3:// 显示loading
			thirdManager.loadingDialog = new ThirdLoadingDialog$Builder(thirdManager.mContext).creator();
			thirdManager.loadingDialog.show();
			break;
		case 4:// 关闭loading
			if (thirdManager.loadingDialog != null && thirdManager.loadingDialog.isShowing()) {
				thirdManager.loadingDialog.dismiss();
			}
		}
	}
}
