/*
 * Reads the current Wi-Fi BSSID and MAC address into static volatile fields and makes each update
 * under the class lock. queryWifiInfo supplies either a WifiInfo or the "N/A" sentinel.
 */
package com.fentenix.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.fentenix.IPayApp;

public class WifiInfoHelper {

	static volatile String bssid = null;
	static volatile String macAddress = null;

	/**
	 * 当前WifiManager的BSSID
	 */
	public static String getBssid() {
		synchronized(WifiInfoHelper.class) {
			Object wifiInfo = queryWifiInfo("N/A");
			// The reference comparison works because queryWifiInfo returns the same "N/A" object
			// it was given when no WifiInfo is available.
			if(wifiInfo != "N/A") {// WifiInfo
				String newBssid = ((WifiInfo)wifiInfo).getBSSID();
				bssid = newBssid != null ? newBssid : "N/A";
			}
			else {
				bssid = null;
			}
			return bssid;
		}
	}

	/**
	 * 当前WifiManager的mac地址.<br>
	 * Android6.0及以上设备改为从wlan0读取.
	 */
	public static String getMacAddress3() {
		// Only a null cache triggers a refresh, so a stored "N/A" stays until refreshMacAddress is
		// called, while a failed query leaves null and is retried on the next call.
		if(macAddress == null) {
			synchronized(WifiInfoHelper.class) {
				if(macAddress == null)
					refreshMacAddress();
			}
		}
		// Placeholder values "N/A", all zeros and all F's are reported as null.
		if(!"N/A".equals(macAddress) && !"00:00:00:00:00:00".equals(macAddress) && !"FF:FF:FF:FF:FF:FF".equalsIgnoreCase(macAddress)) {
			return macAddress;
		}
		return null;
	}

	/**
	 * 刷新WiFi的Mac地址数据，以重新请求{@link #getMacAddress3()}方法时获取到最新数据
	 * 
	 * @return 当前WiFi的Mac地址
	 */
	public static String refreshMacAddress() {
		synchronized(WifiInfoHelper.class) {
			Object wifiInfo = queryWifiInfo("N/A");
			String newMacAddress = null;
			if(wifiInfo != "N/A") {// WifiInfo
				// From API 23 the address is read from the wlan0 system file instead of from
				// WifiInfo.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					newMacAddress = DeviceUtil.getWlanMacAddress();
				}
				else {
					newMacAddress = ((WifiInfo)wifiInfo).getMacAddress();
				}
				newMacAddress = newMacAddress != null ? newMacAddress : "N/A";
			}
			macAddress = newMacAddress;
			return macAddress;
		}
	}

	/**
	 * Get WifiInfo
	 */
	private static Object queryWifiInfo(Object na) {
		WifiManager wifiManager = (WifiManager)IPayApp.getInstance().getSystemService(Context.WIFI_SERVICE);
		if(wifiManager == null) {
			return na;
		}
		WifiInfo wifiInfo;
		try {
			wifiInfo = wifiManager.getConnectionInfo();
		}
		catch(Exception e) {
			wifiInfo = null;
		}
		if(wifiInfo == null) {
			return na;
		}
		return wifiInfo;
	}

}
