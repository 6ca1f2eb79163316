/*
 * Reads telephony and connectivity state to describe the device for the request models in
 * BaseApiService: a carrier category, a UUID built from device identifiers, and a coarse network
 * type. getOperatorType tries the subscriber id, then the SIM operator code, then the SIM operator
 * name, and falls back to UNKNOWN or NONE. getNetworkType checks availability, then Wi-Fi, then
 * the mobile network, returning 'none', 'wifi', '2g', '3g', '4g' or 'mobile'.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

@SuppressLint("NewApi")
public class DeviceInfoUtils {

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
    }

    public static String getOperatorType(Context context) {
        // The subscriber id is preferred; if it is empty, the SIM operator code is used instead,
        // and either is matched by its leading digits below.
        String imsi = getTelephonyManager(context).getSubscriberId();
        if (TextUtils.isEmpty(imsi)) {
            imsi = getTelephonyManager(context).getSimOperator();
        }
        String type = "UNKNOWN";
        // Each listed prefix maps to one of three categories; a code that matches none, or no code
        // at all, leaves the type UNKNOWN.
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")
                    || imsi.startsWith("46007")) {
                type = "MOBILE";
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                type = "UNICOM";
            } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
                type = "TELECOM";
            }
        }
        if ("UNKNOWN".equals(type)) {
            // Name matching is the second chance and compares the whole lower-cased name, so a
            // name with extra words stays UNKNOWN.
            String operatorName = getTelephonyManager(context).getSimOperatorName();
            if (operatorName != null) {
                operatorName = operatorName.toLowerCase();
                if ("cmcc".equals(operatorName) || "china mobile".equals(operatorName)) {
                    type = "MOBILE";
                } else if ("cucc".equals(operatorName) || "china union".equals(operatorName)) {
                    type = "UNICOM";
                } else if ("ctcc".equals(operatorName) || "china telecom".equals(operatorName)
                        || "中国电信".equals(operatorName)) {
                    type = "TELECOM";
                }
            }
        }

        // NONE means no code was available and the name did not match either; UNKNOWN means a code
        // was present but not recognised.
        if ("UNKNOWN".equals(type) && TextUtils.isEmpty(imsi)) {
            type = "NONE";
        }

        return type;
    }

    @SuppressLint("NewApi")
    public static String getDeviceUuid(Context context) {
        // 由 deviceId、SIM 序列号和 ANDROID_ID 组合生成设备 UUID
        final TelephonyManager tm = getTelephonyManager(context);

        // Concatenating with "" turns a null identifier into the text "null", so hashCode can
        // still be called and the same device state always gives the same UUID.
        final String tmDevice = "" + (tm.getDeviceId());
        final String tmSerial = "" + (tm.getSimSerialNumber());
        final String androidId = ""
                + Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The ANDROID_ID hash forms the most significant 64 bits; the least significant bits are
        // the device id hash shifted left by 32, combined by OR with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice
                .hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    public static String getNetworkType(Context context) {
        String strNetworkType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, or no available active network, gives 'none' before any
        // type is checked.
        if (connectivityManager == null) {
            return "none";
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return "none";
        }
        // Wi-Fi is checked first, so a device connected or connecting on Wi-Fi reports 'wifi' even
        // when mobile data is also up.
        if (null != connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) {
            NetworkInfo.State state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if (null != state) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    return "wifi";
                }
            }
        }
        if (null != connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) {
            NetworkInfo.State state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                    .getState();
            String mobileName = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getSubtypeName();
            if (null != state) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    // The subtype comes from the active network while the state comes from the
                    // mobile network entry; e.g. subtype 13 gives '4g' and subtype 8 gives '3g'.
                    switch (networkInfo.getSubtype()) {
                        case 1: // TelephonyManager.NETWORK_TYPE_GPRS:
                        case 2: // TelephonyManager.NETWORK_TYPE_EDGE:
                        case 4: // TelephonyManager.NETWORK_TYPE_CDMA:
                        case 7: // TelephonyManager.NETWORK_TYPE_1xRTT:
                        case 11: //TelephonyManager.NETWORK_TYPE_IDEN:
                            strNetworkType = "2g";
                            break;
                        case 3: // TelephonyManager.NETWORK_TYPE_UMTS:
                        case 5: // TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case 6: // TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case 8: // TelephonyManager.NETWORK_TYPE_HSDPA:
                        case 9: // TelephonyManager.NETWORK_TYPE_HSUPA:
                        case 10: // TelephonyManager.NETWORK_TYPE_HSPA:
                        case 12: // TelephonyManager.NETWORK_TYPE_EVDO_B
                        case 14: // TelephonyManager.NETWORK_TYPE_EHRPD:
                        case 15: // TelephonyManager.NETWORK_TYPE_HSPAP:
                            strNetworkType = "3g";
                            break;
                        case 13: // TelephonyManager.NETWORK_TYPE_LTE:
                            strNetworkType = "4g";
                            break;
                        // Unlisted subtypes fall back to the mobile network's subtype name; names
                        // other than the three listed give plain 'mobile'.
                        default:
                            // TD-SCDMA、WCDMA、CDMA2000 视为 3g
                            if (mobileName.equalsIgnoreCase("TD-SCDMA") || mobileName.equalsIgnoreCase("WCDMA")
                                    || mobileName.equalsIgnoreCase("CDMA2000")) {
                                strNetworkType = "3g";
                            } else {
                                strNetworkType = "mobile";
                            }
                            break;
                    }
                } else {
                    // A mobile network that is neither connected nor connecting, or has no state,
                    // gives 'none'.
                    strNetworkType = "none";
                }
            } else {
                strNetworkType = "none";
            }
        } else {
            strNetworkType = "none";
        }
        return strNetworkType;
    }

    /**
     * Returns the raw subscriber id without the fallback that getOperatorType applies.
     */
    static String getSubscriberId2(Context context) {
        return getTelephonyManager(context).getSubscriberId();
    }
}
