package com.fentenix.network2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络连接与运营商信息(统计用)
 */
public class NetworkStateHelper {

	private static NetworkInfo activeNetworkInfo() {
		try {
			ConnectivityManager manager = (ConnectivityManager) DeviceContext.getInstance()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			return manager == null ? null : manager.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	public static NetworkState getNetworkState() {
		return NetworkState.getInstance().fromNetworkInfo(activeNetworkInfo());
	}

	public static boolean isConnected() {
		return getNetworkState().getConnected();
	}

	public static String getOperatorName() {
		try {
			TelephonyManager manager = (TelephonyManager) DeviceContext.getInstance()
					.getSystemService(Context.TELEPHONY_SERVICE);
			return manager == null ? null : manager.getNetworkOperatorName();
		} catch (Exception e) {
			return null;
		}
	}
}
