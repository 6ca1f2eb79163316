package com.fentenix.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fentenix.log.Logger2;
import com.fentenix.statistics.StatisticsManager;
import com.fentenix.e.c.AppInfo;
import com.fentenix.e.c.FallbackInfo;
import com.fentenix.e.c.HeaderInfo;

import java.util.Map;

final public class Analytics {
    private static String sessionTag;

    public static void refreshSession() {
        sessionTag = System.currentTimeMillis() + "";
    }

    public static void reportEvent(String key, Map map) {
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

            if (Build.VERSION.SDK_INT > 8) {
                firstInstallTime = packageInforM.firstInstallTime + "";
            }

            appInfo = new AppInfo(appInforM.name, appInforM.packageName, packageInforM.versionCode + "", firstInstallTime, "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger2.error("PayLog", "statistics package name not found");
            appInfo = null;
        }

        StatisticsManager.init(activity, null, headerInfo, appInfo, new FallbackInfo("N/A", "N/A", "N/A",
                "N/A", "N/A", "N/A"), "https://data.paysdk.example/useractive", "https://backup-data.paysdk.example/useractive", false);
    }
}
