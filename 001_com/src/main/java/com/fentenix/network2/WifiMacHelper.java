/*
 * Reads the Wi-Fi BSSID and MAC address from WifiManager through DeviceContext and keeps each in a
 * volatile static field. getBssid queries the system on every call. getMacAddress2 loads the MAC
 * once and reuses it, while loadMacAddress always queries again and replaces the stored value.
 * Both readers and the loader use the class lock, so the stored fields are written under the same
 * monitor.
 */
package com.fentenix.network2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 获取Wifi mac地址
 *
 */
public class WifiMacHelper {
    /**
     * BSSID
     */
    private static volatile String bssid = null;
    /**
     * MAC地址
     */
    private static volatile String macAddress = null;

    public static String getBssid() {
        synchronized (WifiMacHelper.class) {
            Object wifiInfo = getWifiInfoOrDefault("N/A");
            // 无Wifi信息时为null，取不到BSSID时为"N/A"
            String result = null;
            // Comparing with != works because the same "N/A" literal passed as the default comes
            // back as the very same object; a WifiInfo is never that object.
            if (wifiInfo != "N/A" && (result = ((WifiInfo) wifiInfo).getBSSID()) == null)
                result = "N/A";
            bssid = result;

            return result;
        }
    }

    /**
     * 获取Mac地址
     */
    public static String getMacAddress2() {
        // Double-checked with a volatile field. Because a missing WifiInfo leaves macAddress null,
        // loading is retried on every call until a value is found.
        if (macAddress == null) {
            // 如果地址为空，则加载
            synchronized (WifiMacHelper.class) {
                if (macAddress == null) {
                    loadMacAddress();
                }
            }
        }

        String wifiMacAddr = macAddress;
        // Placeholder answers ("N/A", the all-zero address and the all-F address in any case)
        // become null, so callers get either a usable address or null.
        if ("N/A".equals(wifiMacAddr)
                || "00:00:00:00:00:00".equals(wifiMacAddr)
                || "FF:FF:FF:FF:FF:FF".equalsIgnoreCase(wifiMacAddr)) {
            wifiMacAddr = null;
        }
        return wifiMacAddr;
    }

    /**
     * 加载Mac地址
     *
     * @return String
     */
    public static String loadMacAddress() {
        synchronized (WifiMacHelper.class) {
            Object wifiInfo = getWifiInfoOrDefault("N/A");
            // 无Wifi信息时为null，取不到MAC时为"N/A"
            String result = null;
            if (wifiInfo != "N/A" && (result = ((WifiInfo) wifiInfo).getMacAddress()) == null)
                result = "N/A";
            macAddress = result;
            return result;
        }
    }

    /**
     * 获取信息
     *
     * @param defaultValue
     * @return Object
     */
    private static Object getWifiInfoOrDefault(Object defaultValue) {
        DeviceContext devCtx = DeviceContext.getInstance();

        // 获取Wifi管理器
        WifiManager wifiManager = (WifiManager) devCtx
                .getSystemService(Context.WIFI_SERVICE);
        // No Wi-Fi service gives the default, the same as no connection info.
        if (wifiManager == null)
            return defaultValue;
        WifiInfo wifiInfo = null;
        try {
            // wifiManager.getConnectionInfo可能抛出异常，所以加try catch
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
            // 忽略错误
        }

        // A null from getConnectionInfo and a caught exception both give the default, so callers
        // only see a WifiInfo or the default object.
        return wifiInfo == null ? defaultValue : wifiInfo;
    }

}
