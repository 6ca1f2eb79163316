/*
 * Shows messages through one static Toast that every call reuses, so a new message replaces the
 * visible one instead of queuing behind it. The Toast keeps the context and duration of the call
 * that created it, and later calls change only its text. reset and release drop it, so the next
 * call builds a fresh one.
 */
package com.fentenix.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil2 {
	private static Toast toast = null;
	
	/**
	 * 显示一个Toast
	 * @param msg
	 */
	public static void show(Context context,String msg) {
		if(toast == null)
		{
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		}
		else
		{
			//避免重复toast
			toast.setText(msg);
		}
		toast.show();
	}
	
	public static void showCenter(Context context,String msg)
	{
		if(toast == null)
		{
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		}
		else
		{
			//避免重复toast
			toast.setText(msg);
		}
		// The gravity stays on the shared Toast, so later plain show calls also appear centred.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show(); 
	}

	public static void showLong(Context context,String msg)
	{
		if(toast == null)
		{
			// LENGTH_LONG applies only when this call creates the Toast; an existing Toast keeps
			// its original duration.
			toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		}
		else
		{
			//避免重复toast
			toast.setText(msg);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show(); 
	}

	public static void reset() {
		toast = null;
	}

	public static void showToast(Context context, String msg) {
		show(context, msg);
	}

	public static void showMessage(Context context, String msg) {
		show(context, msg);
	}

	public static void showError(Context context, String msg) {
		show(context, msg);
	}

	public static void showHint(Context context, String msg) {
		show(context, msg);
	}

	public static void showSuccessToast(Context context, String msg) {
		show(context, msg);
	}

	public static void showAtCenter(Context context, String msg) {
		showCenter(context, msg);
	}

	public static void release() {
		reset();
	}

}
