/*
 * Builds android.os.Message objects with a what code and a string target, either with two int args
 * or with an optional AppResp string in the data Bundle.
 */
package com.fentenix.sdk.main;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

public class MessageCreate {
	public static Message createMessage(int what, String target, int arg1, int arg2) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = target;
		msg.arg1 = arg1;
		msg.arg2 = arg2;

		return msg;
	}
	public static Message createMessage(int what, String target, String appResp) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = target;
		// A null or empty appResp leaves the message without a data Bundle.
		if (!TextUtils.isEmpty(appResp)) {
			Bundle data = new Bundle();
			data.putString("AppResp", appResp);
			msg.setData(data);
		}
		return msg;
	}
}
