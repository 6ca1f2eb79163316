/*
 * Static helpers that read telephony and connectivity state from a Context's system services and
 * reduce it to short labels. They produce a carrier name, a network class such as wifi or 4g, and
 * a UUID string built from device identifiers. Each call fetches its service again, and no state
 * is kept between calls.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

@SuppressLint("NewApi")
public class NetworkUtil {

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 获取手机运营商信息
     *
     * @param context 上下文
     * @return 运营商标识
     */
    public static String getOperatorName(Context context) {
        // The result is one of MOBILE, UNICOM, TELECOM, NONE or UNKNOWN.
        String opt = "UNKNOWN";
        String SubscriberId = getTelephonyManager(context).getSubscriberId();
        //getSubscriberId()获取不到就获取SimOperator接下来进行兼容
        if (TextUtils.isEmpty(SubscriberId)) {
            // SubscriberId now holds either the IMSI or, when that was empty, the SIM operator
            // code, and the prefix checks below apply to whichever one was found.
            SubscriberId = getTelephonyManager(context).getSimOperator();
        }
        // IMSI号前面3位460是国家，紧接着后面2位区分运营商
        if (SubscriberId != null) {
            // For an id beginning 46001 the second branch matches and the result is UNICOM; an id
            // matching no prefix leaves UNKNOWN for the name-based fallback.
            if (SubscriberId.startsWith("46000")
                    || SubscriberId.startsWith("46002")
                    || SubscriberId.startsWith("46007")) {
                opt = "MOBILE";
            } else if (SubscriberId.startsWith("46001")
                    || SubscriberId.startsWith("46006")) {
                opt = "UNICOM";
            } else if (SubscriberId.startsWith("46003")
                    || SubscriberId.startsWith("46005")) {
                opt = "TELECOM";
            }
        }

        //如果获取不到就进行兼容（对WiFi的情况不另作处理）
        if ("UNKNOWN".equals(opt)) {
            String operatorName = getTelephonyManager(context).getSimOperatorName();
            if (operatorName != null) {
                // Lower-casing lets the Latin names match in any letter case; the Chinese name is
                // compared as it is.
                operatorName = operatorName.toLowerCase();
                if ("cmcc".equals(operatorName) || "china mobile".equals(operatorName)) {
                    opt = "MOBILE";
                } else if ("cucc".equals(operatorName) || "china union".equals(operatorName)) {
                    opt = "UNICOM";
                } else if ("ctcc".equals(operatorName) || "china telecom".equals(operatorName) || "中国电信".equals(operatorName)) {
                    opt = "TELECOM";
                }
            }
        }
        if ("UNKNOWN".equals(opt)) {
            // NONE is returned only when neither identifier was available and the name check also
            // failed; an id that is present but unrecognised stays UNKNOWN.
            if (TextUtils.isEmpty(SubscriberId)) {
                opt = "NONE";
            }
        }
        return opt;
    }

    @SuppressLint("NewApi")
    public static String getDeviceUuid(Context context) {
        String id;
        TelephonyManager tm = getTelephonyManager(context);

        // Concatenating with an empty string turns a null identifier into the text "null", so a
        // missing value still hashes without throwing.
        String tmDevice = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();
        String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The Android ID hash, widened to long, forms the high half; the low half ORs the
        // device-ID hash, shifted up 32 bits, with the SIM-serial hash. The same three inputs
        // always give the same string.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        id = deviceUuid.toString();

        return id;
    }

    public static String getNetworkType(Context context) {

        // The checks run in a fixed order, so wifi wins over mobile when both report connected or
        // connecting.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return "none";
        }
        NetworkInfo ni = connectivity.getActiveNetworkInfo();
        // An absent or unavailable active network returns none before any per-type check runs.
        if (ni == null || !ni.isAvailable()) {
            return "none";
        }

        NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (null != wifiInfo) {
            NetworkInfo.State wifiState = wifiInfo.getState();
            if (null != wifiState
                    && (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)) {
                return "wifi";
            }
        }

        NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        String subTypeName = "";
        if (null != mobileInfo) {
            NetworkInfo.State mobileState = mobileInfo.getState();
            subTypeName = mobileInfo.getSubtypeName();
            if (null != mobileState
                    && (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING)) {

                // The generation comes from the active network's subtype, not from the mobile
                // NetworkInfo; the mobile state only decides whether this switch is reached.
                switch (ni.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS: // 2g
                    case TelephonyManager.NETWORK_TYPE_EDGE: // 2g
                    case TelephonyManager.NETWORK_TYPE_CDMA: // 2g
                    case TelephonyManager.NETWORK_TYPE_1xRTT: // 2g
                    case TelephonyManager.NETWORK_TYPE_IDEN: // 2g
                        return "2g";
                    case TelephonyManager.NETWORK_TYPE_UMTS: // 3g
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3g
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3g
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // 3g
                    case TelephonyManager.NETWORK_TYPE_HSUPA: // 3g
                    case TelephonyManager.NETWORK_TYPE_HSPA: // 3g
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3g
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // 3g
                    case TelephonyManager.NETWORK_TYPE_HSPAP:// 3g
                        return "3g";
                    case TelephonyManager.NETWORK_TYPE_LTE: // 4g
                        return "4g";
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN: // 未知
                    default:
                        // Unknown or unlisted subtypes fall back to the mobile subtype name:
                        // "WCDMA" in any case yields 3g, and anything else yields mobile.
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA")
                                || subTypeName.equalsIgnoreCase("CDMA2000")) {
                            return "3g";
                        } else {
                            return "mobile";
                        }
                }
            }
        }
        // Reached when the active network is neither connected wifi nor connected mobile, for
        // example ethernet.
        return "none";
    }

    /**
     * Raw IMSI lookup without the SIM-operator fallback that getOperatorName applies.
     */
    static String getSubscriberId2(Context context) {
        return getTelephonyManager(context).getSubscriberId();
    }


}
