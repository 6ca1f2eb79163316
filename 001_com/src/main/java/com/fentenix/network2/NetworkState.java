/*
 * Holds a description of the device's connection (connected flag, APN name, access point and
 * network type) and picks the server address the app should connect to. fromNetworkInfo maps an
 * Android NetworkInfo onto these fields and returns a shared EMPTY state for null.
 * resolveAccessUrls tries saved addresses, then system DNS, then an HTTP DNS lookup, in that
 * order. After each lookup it sends a redirect query to the resolved IP and saves the outcome in
 * SharedPreferences under the server URL. Only when all of these yield nothing does it probe the
 * primary server, falling back to the secondary.
 */
package com.fentenix.network2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fentenix.e.b.HttpRequester;
import com.fentenix.utils.AccessPoint;
import com.fentenix.utils.NetworkType;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * 网络状态类
 */
public class NetworkState {
    /**
     * One object is shared by every null-info call; since the setters are public, changing it
     * changes what all later null-info calls return.
     */
    private static final NetworkState EMPTY = new NetworkState(false, null, AccessPoint.NONE, NetworkType.NONE);

    /**
     * Works on any instance but never modifies the receiver; each non-null input gets a new
     * object.
     */
    public NetworkState fromNetworkInfo(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            return EMPTY;
        } else {
            NetworkState ret = new NetworkState();

            ret.setConnected(networkInfo.isConnected());

            ret.setApnName(networkInfo.getExtraInfo());

            // getApnName has already turned a null extra info into "", so fromApn never receives
            // null here.
            ret.setAccessPoint(AccessPoint.fromApn(ret.getApnName()));

            // All five mobile connection types share the subtype switch, so a mobile connection
            // gets a type from its radio technology.
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:// 手机流量
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            ret.setType(NetworkType.MOBILE_2G);
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            ret.setType(NetworkType.MOBILE_3G);
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            ret.setType(NetworkType.MOBILE_4G);
                            break;
                        // Subtypes not listed, including any newer than LTE, count as OTHERS.
                        default:
                            ret.setType(NetworkType.OTHERS);
                            break;
                    }

                    break;
                case ConnectivityManager.TYPE_WIFI:
                    ret.setType(NetworkType.WIFI);
                    break;
                // Any other connection type, such as Ethernet or Bluetooth, also counts as OTHERS.
                default:
                    ret.setType(NetworkType.OTHERS);
                    break;
            }

            ret.setNetworkInfo(networkInfo);
            return ret;
        }
    }

    /**
     * Only used to build EMPTY.
     */
    private NetworkState(boolean connected, String apnName, AccessPoint accessPoint, NetworkType type) {
        setConnected(connected);
        setApnName(apnName);
        setAccessPoint(accessPoint);
        setType(type);
    }

    /**
     * type and accessPoint keep their field defaults of NONE.
     */
    private NetworkState() {
        this.connected = false;
        this.apnName = null;
    }

    private static NetworkState instance;

    /**
     * 获取NetworkState实例.
     */
    public static synchronized NetworkState getInstance() {
        // The method is synchronized as a whole, so the inner check under the class lock runs with
        // that lock already held; the instance starts disconnected with type NONE.
        if (instance == null) {
            synchronized (NetworkState.class) {
                if (instance == null) {
                    instance = new NetworkState();
                }
            }
        }
        return instance;
    }

    /**
     * 重写equals
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof NetworkState)) return false;

        // Compares connected flag, type and APN name, with a null name treated as "", and ignores
        // access point and network info.
        if (((NetworkState) o).getConnected() == this.getConnected() &&
                ((NetworkState) o).getType().equals(this.getType()) &&
                ((NetworkState) o).getApnName().equals(this.getApnName())) {
            return true;
        }
        return false;
    }

    private String apnName;// 当前网络名称
    private NetworkType type = NetworkType.NONE;// 当前网络类型
    private AccessPoint accessPoint = AccessPoint.NONE;// apn接入点名
    private boolean connected;// 网络是否可用

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Returns "" for a null name, so equals and callers never see null; toString prints the raw
     * field instead.
     */
    public String getApnName() {
        if (apnName == null) {
            return "";
        }
        return apnName;
    }

    public void setApnName(String apnName) {
        this.apnName = apnName;
    }

    public NetworkType getType() {
        return type;
    }

    public void setType(NetworkType type) {
        this.type = type;
    }

    public AccessPoint getAccessPoint() {
        return accessPoint;
    }

    public void setAccessPoint(AccessPoint accessPoint) {
        this.accessPoint = accessPoint;
    }

    private NetworkInfo networkInfo;// 当前网络的描述对象

    public void setNetworkInfo(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    /**
     * 请求Url.
     */
    private static boolean probeUrl(String uri) {
        // Opening the URL and reading its content without an exception counts as reachable; any
        // exception gives false.
        try {
            URL url = new URL(uri);

            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            Object obj = httpConn.getContent();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 保存到SharedPreferences
     *
     * @param key    要保存的值
     * @param domain 保存所用的键
     */
    private static void savePreference(String key, String domain) {
        // The first argument is the value and the second the key, so callers pass the resolved
        // address first and the server URL second.
        DeviceContext instance = DeviceContext.getInstance();
        Context context = instance.getContext();
        SharedPreferences preferences;
        if (context == null) {
            return;
        }
        // MODE_PRIVATE is 0, so adding the flags gives MODE_MULTI_PROCESS alone.
        preferences = context.getSharedPreferences("statistics_preference", Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(domain, key);
        // commit writes synchronously and blocks until the write finishes.
        editor.commit();

    }

    /**
     * 读取值
     *
     * @return String
     */
    private static String loadPreference(String key) {
        DeviceContext instance = DeviceContext.getInstance();
        Context context = instance.getContext();
        SharedPreferences preferences;
        if (context == null) {
            // A missing context reads as "", the same as a key never saved.
            return "";
        }
        preferences = context.getSharedPreferences("statistics_preference", Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
        return preferences.getString(key, "");
    }

    /**
     * 根据Ip解析重定向的域名URL
     *
     * @return String
     */
    private static String resolveRedirectUrl(String ip, String requestUrl) {
        try {
            String url_temp = "http://data.payvendor.example:8048/domain?dn=data.payvendor.example";
            URL urld = new URL(url_temp);
            URL urld1 = new URL(requestUrl);

            String host = urld1.getHost();

            String file = urld.getFile();
            String queryStr = urld.getQuery();
            queryStr = "dn=" + host;

            file = urld.getFile();
            // Keeps the template's path but swaps its query for dn=<host>.
            String file2 = file.replace(urld.getQuery(), queryStr);

            // Any empty input, especially an empty IP, returns "" before any request is sent.
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(file2) ||
                    TextUtils.isEmpty(queryStr) || TextUtils.isEmpty(ip)) {
                return "";
            }

            // getPort is -1 when the request URL names no port, and the URL then uses the
            // protocol's default.
            URL url = new URL(urld1.getProtocol(), ip, urld1.getPort(), file2);
            String result = HttpRequester.getInstance().requestBody(url.toString(), "GET", null, true, null, 60000, 60000, host);

            if (TextUtils.isEmpty(result)) {
                return "";
            } else {
                String[] ips = result.split(",");
                // Needed because a body of only "," splits into an empty array.
                if (ips.length <= 0) {
                    return "";
                }

                // Only the first entry is used; it is not trimmed.
                String ip2 = ips[0];
                if (TextUtils.isEmpty(ip2)) {
                    return "";
                }

                // The request's protocol, port, path and query are kept; only the host changes.
                URL url2 = new URL(urld1.getProtocol(), ip2, urld1.getPort(), urld1.getFile());

                return url2.toString();
            }
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * 根据系统DNS解析域名
     *
     * @return String
     */
    private String resolveViaDns(String url) {
        // Resolves the host with the system resolver and feeds the address into
        // resolveRedirectUrl, so the result is a full redirect URL, not an IP.
        try {

            String ip = null;
            URL urld = new URL(url);

            String domain = urld.getHost();
            if (!TextUtils.isEmpty(domain)) {
                InetAddress ads = InetAddress.getByName(domain);
                if (ads != null) {
                    ip = ads.getHostAddress();
                }
            }
            // Returns null when the URL has no host, or the empty string from the resolver.
            if (TextUtils.isEmpty(ip)) {
                return ip;
            }

            // 重定向
            String redirectUrl = resolveRedirectUrl(ip, url);
            return redirectUrl;

        } catch (UnknownHostException e) {
            return "";
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * 通过HTTPDNS解析
     *
     * @return String
     */
    private String resolveViaHttpDns(String s) {
        try {
            URL url = new URL(s);

            if (url.getHost() == null) {
                return "";
            }

            // Sends the host name, with a trailing dot added, to a fixed HTTP DNS endpoint; the
            // whole response body is then used as the IP for the redirect query.
            String url1 = "http://119.29.29.29/d?dn=" + url.getHost() + ".&ip=1.1.1.1";

            String body = HttpRequester.getInstance().requestBody(url1, "GET", null, true, null, 60000, 60000, null);
            if (TextUtils.isEmpty(body)) {
                // An empty or null body is returned as is, which callers treat as no result.
                return body;
            }

            String redirectUrl = resolveRedirectUrl(body, s);
            return redirectUrl;

        } catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * 解析Url
     *
     * @return String[]
     */
    public String[] resolveAccessUrls(String primaryServer, String secondaryServer) {
        // Returns {address to connect to, server URL it stands for}. A saved entry is a redirect
        // URL whose host is an IP, so it is refreshed by querying that IP again. Every step saves
        // its outcome even when empty, so a failed refresh wipes the saved entry for that server.
        try {
            // 从SharePreferences读取且解析
            String primary = loadPreference(primaryServer);
            if (!TextUtils.isEmpty(primary)) {
                URL url = new URL(primary);
                String redirectUrl = resolveRedirectUrl(url.getHost(), primaryServer);
                // Saved before the check, so an empty result replaces the old entry.
                savePreference(redirectUrl, primaryServer);

                if (!TextUtils.isEmpty(redirectUrl)) {
                    return new String[]{redirectUrl, primaryServer};
                }
            }

            String secondary = loadPreference(secondaryServer);
            if (!TextUtils.isEmpty(secondary)) {
                URL url2 = new URL(secondary);
                String redirectUrl1 = resolveRedirectUrl(url2.getHost(), secondaryServer);
                savePreference(redirectUrl1, secondaryServer);
                if (!TextUtils.isEmpty(redirectUrl1)) {
                    return new String[]{redirectUrl1, secondaryServer};
                }
            }

            // 解析激活服务器，再用于重定向解析
            String ip = resolveViaDns(primaryServer);
            savePreference(ip, primaryServer);
            if (!TextUtils.isEmpty(ip)) {
                return new String[]{ip, primaryServer};
            }

            String ip2 = resolveViaDns(secondaryServer);
            savePreference(ip2, secondaryServer);
            if (!TextUtils.isEmpty(ip2)) {
                return new String[]{ip2, secondaryServer};
            }

            // 再通过HTTPDNS解析

            String httpRet = resolveViaHttpDns(primaryServer);
            savePreference(httpRet, primaryServer);
            if (!TextUtils.isEmpty(httpRet)) {
                return new String[]{httpRet, primaryServer};
            }

            String httpRet2 = resolveViaHttpDns(secondaryServer);
            savePreference(httpRet2, secondaryServer);
            if (!TextUtils.isEmpty(httpRet2)) {
                return new String[]{httpRet2, secondaryServer};
            }

        } catch (MalformedURLException e) {}

        boolean primaryProbe = probeUrl(primaryServer);
        if (primaryProbe) {
            // The primary server is used unchanged if it responds.
            return new String[]{primaryServer, primaryServer};
        }

        // The secondary is returned without being probed.
        return new String[]{secondaryServer, secondaryServer};
    }

    @Override
    public final String toString() {
        return "NetworkState [connected=" + connected + ", apnName=" + apnName
                + ", type=" + type + ", accessPoint=" + accessPoint + "]";
    }

}
