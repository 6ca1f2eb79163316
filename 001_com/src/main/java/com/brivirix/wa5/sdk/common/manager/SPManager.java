/*
 * Reads and writes strings in the private preferences file "game_share", which every method here
 * opens by name, so they all share one store.
 */
package com.brivirix.wa5.sdk.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivirix.wa5.sdk.common.utils.SystemUtils;

/**
 * SharedPreference
 * 
 */
public class SPManager {
		
	/**
	 * 存储字符串
	 * @param key
	 * @param value
	 */
	public static void putString(Context context,String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("game_share",
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	/**
	 * 取出字符串
	 * @param key
	 * @param defaultValue
	 */
	public static String getString(Context context,String key, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences("game_share",
				Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}
	
	/**
	 * 获取保存在SP中的手机号
	 * @param context
	 */
	public static String getMOBILEFromDataBase(Context context) {
		SharedPreferences sp = context.getSharedPreferences("game_share",Context.MODE_PRIVATE);
		// The key joins "mobile-" with the device IMSI, so a number is found only under the same
		// IMSI; null when none is stored.
		return sp.getString("mobile-" + SystemUtils.getIMSI(context), null);
	}


	public static void setPayResult(Context context,String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("game_share",
				Context.MODE_PRIVATE).edit();
		// Stored under the fixed key "paException", so each call overwrites the last.
		editor.putString("paException", value);
		editor.commit();
	}
}
