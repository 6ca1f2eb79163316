/*
 * Wraps StatisticsManager for event reporting. reportAppActive gathers the host app's package
 * details and initialises the manager with a primary and a backup upload address. reportEvent
 * records events tagged with the current session, and flushReports asks for an upload. The session
 * tag is static state set by refreshSession and blanked by clearSession; onEvent, track,
 * trackEvent and onExit only forward to these methods.
 */
package com.fentenix.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fentenix.log.Logger2;
import com.fentenix.statistics.StatisticsManager;
import com.fentenix.statistics.model.AppInfo;
import com.fentenix.statistics.model.UserInfo;
import com.fentenix.e.c.HeaderInfo;
import com.lorrelix.pay.sdk.publish.SdkConfig;

import java.util.Map;

final public class Analytics {
    // 统计地址: 设置了服务器(系统属性 paysdk.server)时发往它
    private static final String STAT_URL = System.getProperty("paysdk.server") == null ? "https://data.paysdk.example/useractive" : SdkConfig.BASE_URL + "fentenix/useractive";
    private static final String STAT_BACKUP_URL = System.getProperty("paysdk.server") == null ? "https://backup-data.paysdk.example/useractive" : SdkConfig.BASE_URL + "fentenix/useractive";
    /**
     * Holds the timestamp text from refreshSession, is empty after clearSession, and prefixes
     * every event tag.
     */
    private static String sessionTag;

    public static void refreshSession() {
        sessionTag = System.currentTimeMillis() + "";
    }

    public static void reportEvent(String key, Map map) {
        // The tag is the session value followed by a fixed suffix, so events from one session
        // share a tag.
        StatisticsManager.recordEvent(key, sessionTag + "_0_27_1", map);
    }

    public static void reportEvent(String key) {
        reportEvent(key, null);
    }

    public static void clearSession() {
        sessionTag = "";
    }

    public static void flushReports() {
        StatisticsManager.requestUpload();
    }

    public static void reportAppActive(final Activity activity, final String appId, final String appName, final String appVersion, final String channelId, final String packageInfo, final int init) {
        final HeaderInfo headerInfo = new HeaderInfo(appId, appName, appVersion, channelId, packageInfo, init);

        final PackageManager packageManager = activity.getPackageManager();

        AppInfo appInfo;

        try {
            ApplicationInfo appInforM = packageManager.getApplicationInfo(activity.getPackageName(), 0);
            PackageInfo packageInforM = packageManager.getPackageInfo(activity.getPackageName(), 0);

            String firstInstallTime = "";

            // firstInstallTime is read only above API level 8 and stays empty otherwise.
            if (Build.VERSION.SDK_INT > 8) {
                firstInstallTime = packageInforM.firstInstallTime + "";
            }

            appInfo = new AppInfo(appInforM.name, appInforM.packageName, packageInforM.versionCode + "", firstInstallTime, "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger2.error("PayLog", "statistics package name not found");
            // A missing package does not stop initialisation; the manager then gets null app
            // details.
            appInfo = null;
        }

        StatisticsManager.init(activity, null, headerInfo, appInfo, new UserInfo("N/A", "N/A", "N/A",
                "N/A", "N/A", "N/A"), STAT_URL, STAT_BACKUP_URL, false);
    }

    public static void onEvent(String key, Map map) {
        reportEvent(key, map);
    }

    public static void onEvent(String key) {
        reportEvent(key);
    }

    public static void track(String key, Map map) {
        reportEvent(key, map);
    }

    public static void track(String key) {
        reportEvent(key);
    }

    public static void trackEvent(String key, Map map) {
        reportEvent(key, map);
    }

    public static void onExit() {
        flushReports();
    }
}
