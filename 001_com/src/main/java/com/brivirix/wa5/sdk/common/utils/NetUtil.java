/*
 * Reports connectivity and Wi-Fi details through Android system services, and picks entries from
 * string arrays by a 1-based index. getNetWorkState maps the active network to a code, and
 * isNetConnect turns that code into a boolean. setIndextInit compares a caller-supplied version
 * with the one SharedPerferUtil holds and resets the stored tag when they differ.
 */
package com.brivirix.wa5.sdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.brivirix.wa5.sdk.common.constants.Model;

public class NetUtil {

    private static NetUtil instance = null;

    private NetUtil() {
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static NetUtil getInstance() {
        if (instance == null) {
            instance = new NetUtil();
        }
        return instance;
    }


    // 0:代表手机, 1:代表wifi,-1:代表无网络
    public int getNetWorkState(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        // A connected network of any type other than Wi-Fi or mobile, such as ethernet, also
        // yields -1.
        if ((info != null) && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 0;
            } else
                return -1;
        } else
            return -1;
    }

    // 获得wifi 的信息 名称 强度 和 速度
    public void getWifiInfo(Context context) {

        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();

        String bssid = connectionInfo.getBSSID();

        // A null BSSID means no access point is associated, so nothing is logged.
        if (bssid != null) {
            String ssid = connectionInfo.getSSID();
            int rssi = connectionInfo.getRssi();
            int calculateSignalLevel = WifiManager.calculateSignalLevel(rssi,
                    5);
            int linkSpeed = connectionInfo.getLinkSpeed();
            String linkSpeedUnit = WifiInfo.LINK_SPEED_UNITS;

            Log.e("abc", "wifi名称  =" + ssid + "," + "wifi速度  ="
                    + calculateSignalLevel + "," + "wifi速度  =" + linkSpeed + "," + "wifi速度单位  ="
                    + linkSpeedUnit);
        }
    }

    public boolean isNetConnect(Context context) {
        int netWorkState = getNetWorkState(context);
        // Works because TYPE_WIFI is 1 and TYPE_MOBILE is 0, the same codes getNetWorkState
        // returns, so 0 or 1 gives true and -1 gives false.
        if (netWorkState == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (netWorkState == ConnectivityManager.TYPE_MOBILE) {
            return true;
        } else if (netWorkState == -1) {
            return false;
        }
        return false;
    }

    /**
     * 从资源字符串数组中取第provId项
     */
    public String getURL2(Context context, String array, int provId) {
        String[] url = context.getResources().getStringArray(
                MResource.getArray(context, array)
        );
        String URL = "";
        for (int i = 0; i < url.length; i++) {
            // provId is 1-based: for {"a","b","c"} and provId 2, url[1] is "b", matched at i=1 and
            // returned. An empty array skips the loop and returns ""; provId 0 or above the length
            // throws ArrayIndexOutOfBoundsException.
            if (url[provId - 1].equals(url[i])) {
                URL = url[i];
                break;
            }

        }

        return URL;
    }

    public void setIndextInit(Context context, String versionName) {
        String versionName2 = SharedPerferUtil.getInstance().getVersionCode(context);
        // On first run getVersionCode returns its default, so any other version passed in sets the
        // tag to 1 and is recorded; repeating the same version does nothing.
        if (!versionName2.equals(versionName)) {
            SharedPerferUtil.getInstance().setTag(context, 1);
            SharedPerferUtil.getInstance().setVersionCode(context, versionName);
        }
    }
    public String getURL(Context context, String array, int provId) {
        // Same lookup as getURL2, but the array comes from Model by name and context is not read.
        String[] url = Model.getInstance().getStringArr(array);
        String URL = "";
        for (int i = 0; i < url.length; i++) {
            if (url[provId - 1].equals(url[i])) {
                URL = url[i];
                break;
            }

        }

        return URL;
    }
}
