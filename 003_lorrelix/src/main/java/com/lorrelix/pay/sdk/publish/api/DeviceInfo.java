/*
 * Reads the carrier, a device identifier, the network type and the subscriber ID from Android
 * system services. Each value is cached in a static field, and a getter returns the cached value
 * whenever it is non-empty, so only the first successful call queries the system. getCarrier and
 * getNetworkType always produce a non-empty result and so always cache it. getSubscriberId2 caches
 * whatever the telephony service returns. The getters that check for a null context return "none";
 * getCarrier does not check.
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
public class DeviceInfo {

    private static String carrier = null;

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Classifies the operator in three passes. First it matches prefixes of the subscriber ID, or
     * of the SIM operator code when the ID is empty. Next it tries the lower-cased SIM operator
     * name. Finally it returns NONE when the result is still unknown and no ID or code was
     * available. For example, an ID starting 46001 gives UNICOM, while an unmatched ID with an
     * unmatched name gives UNKNOWN.
     */
    public static String getCarrier(Context context) {
        if (!TextUtils.isEmpty(carrier)) {
            return carrier;
        }
        String imsi = getTelephonyManager(context).getSubscriberId();
        if (TextUtils.isEmpty(imsi)) {
            imsi = getTelephonyManager(context).getSimOperator();
        }
        String ret = "UNKNOWN";
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")
                    || imsi.startsWith("46007")) {
                ret = "MOBILE";
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                ret = "UNICOM";
            } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
                ret = "TELECOM";
            }
        }
        // Also reached when both the ID and the operator code were null.
        if ("UNKNOWN".equals(ret)) {
            // 有时是空的好像
            String s = getTelephonyManager(context).getSimOperatorName();
            if (s != null) {
                s = s.toLowerCase();
                if ("cmcc".equals(s) || "china mobile".equals(s)) {
                    ret = "MOBILE";
                } else if ("cucc".equals(s) || "china union".equals(s)) {
                    ret = "UNICOM";
                } else if ("ctcc".equals(s) || "china telecom".equals(s)
                        || "中国电信".equals(s)) {
                    ret = "TELECOM";
                }
            }
        }
        // Separates a missing ID and operator code (NONE) from an operator that is not recognised
        // (UNKNOWN).
        if ("UNKNOWN".equals(ret) && TextUtils.isEmpty(imsi)) {
            ret = "NONE";
        }

        // Every outcome is non-empty, so the first answer is kept even if the SIM changes later.
        carrier = ret;
        return ret;
    }

    private static String deviceUuid = null;

    @SuppressLint("NewApi")
    public static String getDeviceUuid(Context context) {
        if (!TextUtils.isEmpty(deviceUuid)) {
            return deviceUuid;
        }
        if (context == null) {
            return "none";
        }
        context = context.getApplicationContext();
        TelephonyManager tm = getTelephonyManager(context);
        // String concatenation turns a null identifier into the text "null", so a missing value
        // still hashes to a fixed number.
        String tmDevice = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The ANDROID_ID hash, widened to long, forms the most significant bits, and the least
        // significant bits come from the device ID hash shifted left 32 combined with the SIM
        // serial hash. The same three inputs therefore always give the same UUID string.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

        DeviceInfo.deviceUuid = deviceUuid.toString();
        return DeviceInfo.deviceUuid;
    }

    private static String networkType = null;

    /**
     * Package-private. Returns wifi when Wi-Fi is connected or connecting. Otherwise it classifies
     * a connected or connecting mobile network by the active network's subtype as 2g, 3g, 4g or
     * mobile, and anything else gives none. The first answer is cached for the process lifetime,
     * so later connectivity changes are not seen.
     */
    static String getNetworkType(Context context) {
        if (!TextUtils.isEmpty(networkType)) {
            return networkType;
        }

        if (context == null) {
            return "none";
        }

        String strNetworkType = "none";

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service, none is cached and returned.
        if (null == connectivityManager) {
            networkType = strNetworkType;
            return strNetworkType;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Wi-Fi is checked before mobile, so a device with both connected reports wifi.
        if (networkInfo != null && networkInfo.isAvailable()) {
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (null != wifiInfo) {
                NetworkInfo.State state = wifiInfo.getState();
                if (null != state) {
                    if (state == NetworkInfo.State.CONNECTED
                            || state == NetworkInfo.State.CONNECTING) {
                        strNetworkType = "wifi";
                        networkType = strNetworkType;
                        return strNetworkType;
                    }
                }

            }

            NetworkInfo networkInfo2 = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (null != networkInfo2) {
                NetworkInfo.State state = networkInfo2.getState();
                String subTypeName = networkInfo2.getSubtypeName();
                if (null != state) {
                    if (state == NetworkInfo.State.CONNECTED
                            || state == NetworkInfo.State.CONNECTING) {
                        // The subtype is read from the active network info, while the connection
                        // state above came from the mobile network info.
                        switch (networkInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case 14: // eHRPD 14
                                strNetworkType = "3g";
                                networkType = strNetworkType;
                                return strNetworkType;
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                strNetworkType = "2g";
                                networkType = strNetworkType;
                                return strNetworkType;
                            case 13: // LTE 13
                                strNetworkType = "4g";
                                networkType = strNetworkType;
                                return strNetworkType;
                            default:
                                // Unlisted subtypes are matched by subtype name: a name of WCDMA
                                // gives 3g, and any other name leaves the switch and falls through
                                // to mobile.
                                if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                        || subTypeName.equalsIgnoreCase("WCDMA")
                                        || subTypeName.equalsIgnoreCase("CDMA2000")) {
                                    strNetworkType = "3g";
                                    networkType = strNetworkType;
                                    return strNetworkType;
                                }
                        }

                        strNetworkType = "mobile";
                        networkType = strNetworkType;
                        return strNetworkType;
                    }
                }

            }

        }

        // Reached when no active network is available or neither Wi-Fi nor mobile is connected or
        // connecting; caches none.
        networkType = strNetworkType;
        return strNetworkType;
    }

    private static String subscriberId = null;
    /**
     * Only a non-empty result is cached, so a null or empty ID from the telephony service is
     * returned as is and queried again on the next call.
     */
    public static String getSubscriberId2(Context context){
        if (!TextUtils.isEmpty(subscriberId)) {
            return subscriberId;
        }
        if (context == null) {
            return "none";
        }
        subscriberId = getTelephonyManager(context.getApplicationContext()).getSubscriberId();
        return subscriberId;
    }
}
