package com.brivirix.wa5.sdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.brivirix.wa5.sdk.common.manager.SPManager;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统工具包 <br>
 */
public class SystemUtils {

	/**
	 * Results are cached in statics; networkType is reset on each getNetworkInfo call.
	 */
	private static String networkType = "unknow";
	private static String simInfo = "";
	private static String subscriberId;
	private static String subscriberId1;
	private static Map simInfoMap;

	/**
	 * Returns "wifi", "unknow", or a mobile label ending in "-wap" when a default proxy host is
	 * set, else "-net". For example, GPRS with a proxy gives "gprs-wap". An unknown mobile subtype
	 * counts as edge, and every other subtype as 3g.
	 */
	public static String getNetworkInfo(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = connMgr.getActiveNetworkInfo();
		networkType = "unknow";
		if (netinfo != null) {
			switch (netinfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				networkType = "wifi";
				break;
			case ConnectivityManager.TYPE_MOBILE:
				final TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				final int mobileNetworkType = telephonyManager.getNetworkType();
				Proxy proxy = SystemUtils.getProxy(context);
				if (mobileNetworkType == TelephonyManager.NETWORK_TYPE_GPRS) {
					if (proxy != null) {
						networkType = "gprs-wap";
					} else {
						networkType = "gprs-net";
					}
				} else if (mobileNetworkType == TelephonyManager.NETWORK_TYPE_EDGE
						|| mobileNetworkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
					if (proxy != null) {
						networkType = "edge-wap";
					} else {
						networkType = "edge-net";
					}
				} else {
					if (proxy != null) {
						networkType = "3g-wap";
					} else {
						networkType = "3g-net";
					}
				}
				break;
			default:
				networkType = "unknow";
			}
		}
		return networkType;
	}

	/**
	 * Returns null on Wi-Fi, when no default proxy host is set, or if anything throws.
	 */
	public static Proxy getProxy(Context context) {
		Proxy proxy = null;
		try {
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo = conn.getActiveNetworkInfo();
			if (netinfo != null
					&& netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				proxy = null;
			} else {
				String proxyhost = android.net.Proxy.getDefaultHost();
				if (proxyhost != null && !proxyhost.equals("")) {
					proxy = new Proxy(
							Proxy.Type.HTTP,
							new InetSocketAddress(android.net.Proxy
									.getDefaultHost(), android.net.Proxy
									.getDefaultPort()));
				}

			}
		} catch (Exception e) {
			proxy = null;
		}
		return proxy;
	}

	/**
	 * 获取程序的包名<br>
	 * 
	 * @param context
	 * @return
	 */
	public static String getPackageName(Context context) {
		// A null context yields null instead of throwing.
		if (context == null) {
			return null;
		}

		return context.getPackageName();
	}

	public static String getMobileNum(Context context) {
		return SPManager.getMOBILEFromDataBase(context);
	}

	/**
	 * 获取手机号<br>
	 * 返回一个给定订阅者的电话号码。 例如，一个GSM电话的电话号码。
	 */
	public static String getNativePhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getLine1Number();
	}

	private static String imsi;
	private static String imei;

	/**
	 * 获取缓存的IMSI<br>
	 * 未设置时返回空字符串
	 * 
	 * @return
	 */
	public static String getIMSI(Context context) {
		if (imsi != null) {
			return imsi;
		}

		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}

	/**
	 * 当前设备的国际移动设备身份码（IMEI:International Mobile Equipment Identity）是国际移动通信（GSM）和国际增强型移动通信（IDEN）网络使用的设备标识，
	 * 用于在移动网络中识别每一部独立的手机或移动终端设备。利用IMEI可以在全球范围内跟踪或定位被盗、被劫或丢失的手机
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		// The first result is cached, including "" when getDeviceId returns null, so later calls
		// never query again.
		if (imei != null) {
			return imei;
		}

		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if ((imei = tm.getDeviceId()) == null) {
			imei = "";
		}
		return imei;
	}

	/**
	 * Fills simInfoMap with card 1 from the public API, then card 2 through vendor "Gemini"
	 * methods with slot index 1. A missing method or failed invoke stops the card-2 block; entries
	 * already put remain. Returns one subscriber id, preferring card 1.
	 */
	public static String getMTKDoubleSIMInfo(Context context) {
		simInfoMap = new HashMap();
		final TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// 电话状态
		simInfoMap.put("CallState", telephonyManager.getCallState() + "");
		// 数据连接状态
		simInfoMap.put("DataState", telephonyManager.getDataState() + "");
		simInfoMap.put("DeviceId", telephonyManager.getDeviceId());
		simInfoMap.put("Line1Number", telephonyManager.getLine1Number());
		simInfoMap.put("NetworkCountryIso",
				telephonyManager.getNetworkCountryIso());
		simInfoMap.put("NetworkOperator",
				telephonyManager.getNetworkOperator());
		simInfoMap.put("NetworkOperatorName",
				telephonyManager.getNetworkOperatorName());
		simInfoMap.put("SimSerialNumber",
				telephonyManager.getSimSerialNumber());
		simInfoMap.put("PhoneType", telephonyManager.getPhoneType() + "");
		simInfoMap.put("SimCountryIso", telephonyManager.getSimCountryIso());
		simInfoMap.put("SimOperator", telephonyManager.getSimOperator());
		simInfoMap.put("SimOperatorName",
				telephonyManager.getSimOperatorName());
		simInfoMap.put("SimSerialNumber",
				telephonyManager.getSimSerialNumber());
		// Sim卡状态
		simInfoMap.put("SimState", telephonyManager.getSimState() + "");
		simInfoMap.put("SubscriberId", telephonyManager.getSubscriberId());
		subscriberId = (String) simInfoMap.get("SubscriberId");

		// 双SIM卡采集
		// MTK双卡兼容 --Start ---
		try {
			Class<?> telephonyClass = telephonyManager.getClass();
			// getDeclaredMethod finds only methods declared on the runtime class itself, unlike
			// the getMethod calls below.
			Method methodCallState = telephonyClass.getDeclaredMethod(
					"getCallStateGemini", new Class[] { int.class });
			// simInfo is static and not reset here, so these labels accumulate across calls.
			simInfo = "SIM卡1信息:\n" + simInfo;
			simInfo += "\n\nSIM卡2信息:";
			simInfoMap.put("CallState_1",
					methodCallState.invoke(telephonyManager, 1) + "");
			Method methodDataState = telephonyClass.getMethod(
					"getDataStateGemini", new Class[] { int.class });
			simInfoMap.put("DataState_1",
					methodDataState.invoke(telephonyManager, 1) + "");
			Method methodDeviceId = telephonyClass.getMethod(
					"getDeviceIdGemini", new Class[] { int.class });
			simInfoMap.put("DeviceId_1",
					methodDeviceId.invoke(telephonyManager, 1) + "");
			Method methodLine1Number = telephonyClass.getMethod(
					"getLine1NumberGemini", new Class[] { int.class });
			simInfoMap.put("Line1Number_1",
					methodLine1Number.invoke(telephonyManager, 1) + "");
			Method methodNetworkCountryIso = telephonyClass.getMethod(
					"getNetworkCountryIsoGemini", new Class[] { int.class });
			simInfoMap.put("NetworkCountryIso_1",
					methodNetworkCountryIso.invoke(telephonyManager, 1) + "");
			Method methodNetworkOperator = telephonyClass.getMethod(
					"getNetworkOperatorGemini", new Class[] { int.class });
			simInfoMap.put("NetworkOperator_1",
					methodNetworkOperator.invoke(telephonyManager, 1) + "");
			Method methodgetNetworkOperatorName = telephonyClass.getMethod(
					"getNetworkOperatorNameGemini", new Class[] { int.class });
			simInfoMap.put("NetworkOperatorName_1",
					methodgetNetworkOperatorName.invoke(telephonyManager, 1)
							+ "");
			Method methodgetSimSerialNumber = telephonyClass.getMethod(
					"getSimSerialNumberGemini", new Class[] { int.class });
			simInfoMap.put("SimSerialNumber_1",
					methodgetSimSerialNumber.invoke(telephonyManager, 1) + "");
			Method methodgetPhoneType = telephonyClass.getMethod(
					"getPhoneTypeGemini", new Class[] { int.class });
			simInfoMap.put("PhoneType_1",
					methodgetPhoneType.invoke(telephonyManager, 1) + "");
			Method methodgetSimCountryIso = telephonyClass.getMethod(
					"getSimCountryIsoGemini", new Class[] { int.class });
			simInfoMap.put("SimCountryIso_1",
					methodgetSimCountryIso.invoke(telephonyManager, 1) + "");
			Method methodgetSimOperator = telephonyClass.getMethod(
					"getSimOperatorGemini", new Class[] { int.class });
			simInfoMap.put("SimOperator_1",
					methodgetSimOperator.invoke(telephonyManager, 1) + "");
			Method methodgetSimOperatorName = telephonyClass.getMethod(
					"getSimOperatorNameGemini", new Class[] { int.class });
			simInfoMap.put("SimOperatorName_1",
					methodgetSimOperatorName.invoke(telephonyManager, 1) + "");
			Method methodgetSimSerialNumber1 = telephonyClass.getMethod(
					"getSimSerialNumberGemini", new Class[] { int.class });
			simInfoMap.put("SimSerialNumber_1",
					methodgetSimSerialNumber1.invoke(telephonyManager, 1) + "");
			Method methodgetSimState = telephonyClass.getMethod(
					"getSimStateGemini", new Class[] { int.class });
			simInfoMap.put("SimState_1",
					methodgetSimState.invoke(telephonyManager, 1) + "");
			Method methodgetSubscriberId = telephonyClass.getMethod(
					"getSubscriberIdGemini", new Class[] { int.class });
			simInfoMap.put("SubscriberId_1",
					methodgetSubscriberId.invoke(telephonyManager, 1) + "");
			// Set only when the whole card-2 block succeeds; otherwise the value from an earlier
			// call remains.
			subscriberId1 = (String) simInfoMap.get("SubscriberId_1");
		} catch (Exception e) {
			simInfo = "SIM卡信息:\n" + simInfo;
		}
		// ---End ---

		// 优先返回卡1的IMSI，卡1没有时返回卡2的
		if ((subscriberId != null) && (subscriberId.length() > 0)) {
			return subscriberId;
		} else if ((subscriberId != null) && (subscriberId.length() > 0)
				&& (subscriberId1 != null) && (subscriberId1.length() > 0)) {
			return subscriberId; // 双卡暂时提交一张
		} else if (subscriberId == null
				|| (subscriberId.length() == 0 && subscriberId1 != null && subscriberId1
						.length() > 0)) {
			return subscriberId1;
		}
		// 单SIM卡采集
		return subscriberId;
	}
}
