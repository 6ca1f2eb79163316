package com.fentenix.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 收银台加载中提示框, 同一时间只显示一个
 */
public class IPayLoadingDialog {

	private static ProgressDialog dialog;

	public static synchronized void showDialog(Activity activity, String message) {
		dismissDialog();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
	}

	public static synchronized void dismissDialog() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog = null;
		}
	}
}
