package com.fentenix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fentenix.utils.DeviceUtil;
import com.fentenix.utils.TextCodec;
import com.fentenix.utils.WifiInfoHelper;

/**
 * 收银台运行环境: 应用上下文、应用ID及终端信息
 */
public class IPayApp {

	private static IPayApp instance;

	public String appId;
	private Context context;
	private String cachedDeviceId;

	public static synchronized IPayApp getInstance() {
		if (instance == null) {
			instance = new IPayApp();
		}
		return instance;
	}

	public void init(Activity activity) {
		if (context == null) {
			context = activity.getApplicationContext();
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Object getSystemService(String name) {
		return context.getSystemService(name);
	}

	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		return context.registerReceiver(receiver, filter);
	}

	public String getCachedDeviceId() {
		return cachedDeviceId;
	}

	public void setCachedDeviceId(String cachedDeviceId) {
		this.cachedDeviceId = cachedDeviceId;
	}

	public static String getImsi() {
		try {
			TelephonyManager manager = (TelephonyManager) getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = manager.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public String getImei() {
		return DeviceUtil.getImei(context);
	}

	public String getAndroidId() {
		return DeviceUtil.getAndroidId(context);
	}

	public String getMac() {
		String mac = WifiInfoHelper.getMacAddress3();
		return mac == null ? "" : mac;
	}

	/** 网络类型: WIFI、MOBILE 或 NONE */
	public String getNetType() {
		try {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "NONE";
			}
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
		} catch (Exception e) {
			return "NONE";
		}
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** 设备唯一标识: 由硬件信息生成的摘要 */
	public String getUniqueId() {
		return TextCodec.encode(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
				+ Build.PRODUCT + Build.SERIAL, "UTF-8");
	}

	/** 收银台关闭: 清除缓存的终端信息 */
	public void exit() {
		cachedDeviceId = null;
	}

	public void release() {
		exit();
	}
}
