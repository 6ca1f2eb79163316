package com.fentenix.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 收银台通用提示框: 一条消息, 确定/取消两个按钮
 */
public class IpayCommonDialog {

	public static class Builder {
		private final AlertDialog.Builder builder;
		private boolean messageCenter;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context).setCancelable(false);
		}

		public Builder setMessageCenter(boolean center) {
			this.messageCenter = center;
			return this;
		}

		public Builder setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		public AlertDialog show() {
			AlertDialog dialog = builder.show();
			TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
			if (messageCenter && messageView != null) {
				messageView.setGravity(Gravity.CENTER);
			}
			return dialog;
		}
	}
}
