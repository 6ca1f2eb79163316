package com.fentenix.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 收银台确认框: 一条消息, 关闭与确认两个按钮
 */
public class IPayAlertDialog {

	public static class Builder {
		private final AlertDialog.Builder builder;
		private String confirmText;
		private DialogInterface.OnClickListener confirmListener;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context).setCancelable(false);
			confirmText = context.getString(android.R.string.ok);
		}

		public Builder setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setCloseButtonOnClickListener(DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(android.R.string.cancel, listener);
			return this;
		}

		public Builder setConfirmButtonText(String text) {
			this.confirmText = text;
			return this;
		}

		public Builder setConfirmButtonOnClickListener(DialogInterface.OnClickListener listener) {
			this.confirmListener = listener;
			return this;
		}

		public AlertDialog show() {
			builder.setPositiveButton(confirmText, confirmListener);
			return builder.show();
		}
	}
}
