/*
 * Gathers device facts: identifiers from telephony, settings and system files, network and storage
 * state, and values from the "fentenix_config" preferences. When their source yields nothing, the
 * identifier getters return an empty string, a zero serial or null. The last three methods only
 * forward to earlier ones.
 */
package com.fentenix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fentenix.IPayApp;
import com.fentenix.log.Logger2;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.regex.Pattern;

public class DeviceUtil {
	private static final String logTag = DeviceUtil.class.getSimpleName();

	/**
	 * 获取手机IMEI
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null ID and any exception both end in an empty string.
			String imei = manager.getDeviceId();
			if(imei == null)
				imei = "";

			return imei;
		}
		catch(Exception e) {}
		return "";
	}

	/**
	 * 获取android_id
	 */
	public static String getAndroidId(Context context) {
		try {
			// The ANDROID_ID key is read through the content resolver, and null or any exception
			// gives an empty string.
			String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if(androidId == null)
				androidId = "";

			return androidId;
		}
		catch(Exception e) {}
		return "";
	}

	/**
	 * 获取设备唯一标识
	 */
	public static String getUniqueId() {
		return IPayApp.getInstance().getUniqueId();
	}

	/**
	 * 获取CPU序列号
	 */
	public static String getCpuSerial() {
		String str = "";
		// Sixteen zeros come back when no Serial line appears within the first 99 lines or reading
		// throws an IOException.
		String cpuAddress = "0000000000000000";
		try {
			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			for(int i = 1; i < 100; i++) {
				str = input.readLine();
				if(str == null)
					break;

				if(str.indexOf("Serial") > -1) {
					// Keeps the text after the first colon, trimmed, so "Serial\t: 12ab" yields
					// "12ab".
					cpuAddress = str.substring(str.indexOf(":") + 1, str.length());
					cpuAddress = cpuAddress.trim();
					break;
				}
			}
		}
		catch(IOException ex) {
			Logger2.error(logTag, ex.toString());
		}
		return cpuAddress;
	}

	public static boolean isNetworkConnected(Context context) {
		if(null == context)
			return false;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active network that is not connected still counts as disconnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info != null && info.isConnected())
			return true;

		return false;
	}

	public static boolean isSdCardMounted() {
		String stage = Environment.getExternalStorageState();
		return stage.equals(Environment.MEDIA_MOUNTED);
	}

	/***
	 * 渠道号
	 */
	public static String getAcid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("fentenix_config", Context.MODE_PRIVATE);
		// The config getters all read the same private preferences file, and acid falls back to
		// "999" when it was never stored.
		return sp.getString("acid", "999");
	}

	/***
	 * 配置版本号
	 */
	public static String getConfigVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences("fentenix_config", Context.MODE_PRIVATE);
		return sp.getString("config_version", "0");
	}

	/***
	 * 横屏标记，默认1
	 */
	public static int getMarkLandscape(Context context) {
		SharedPreferences sp = context.getSharedPreferences("fentenix_config", Context.MODE_PRIVATE);
		return sp.getInt("mark_landscape", 1);
	}

	/**
	 * 验证手机号格式：以1开头的11位数字
	 */
	public static boolean isValidPhoneNumber(String number) {
		// For example, "10000000000" matches, while ten digits or a leading 2 do not.
		return Pattern.compile("^1\\d{10}$").matcher(number).matches();
	}

	/**
	 * 获取WlanMacAddress
	 */
	public static String getWlanMacAddress() {
		String str = "";
		String macSerial = null;
		try {
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			// Takes the first line read, trimmed. An empty output or an IOException leaves the
			// result null.
			for(; null != str;) {
				str = input.readLine();
				if(str != null) {
					macSerial = str.trim();
					break;
				}
			}
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		return macSerial;
	}

	public static boolean hasSdCard() {
		return isSdCardMounted();
	}

	public static boolean isPhoneNumber(String number) {
		return isValidPhoneNumber(number);
	}

	public static int getScreenOrientation(Context context) {
		return getMarkLandscape(context);
	}

}
