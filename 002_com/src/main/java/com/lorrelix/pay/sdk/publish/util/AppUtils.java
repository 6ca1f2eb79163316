/*
 * Provides static helpers around the package manager and Gson: the app label, version data, a
 * compact timestamp, and a check of whether a pay way can be used on this device. For some ways
 * the pay-way check looks for any of a set of app packages among the installed apps. For others it
 * answers true outright, or it asks SdkProcessorManager whether the processor of a fixed type
 * reports support. One shared Gson instance serializes objects against an explicit type.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.abc.def.ghi.ISelectPayWay;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.ISdkProcessor;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkProcessorManager;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
    }


    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // On NameNotFoundException the empty default is returned.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(context), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // On lookup failure the default of 0 is returned.
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String formatNow() {
        Date date = new Date();
        // Gives fourteen digits: a four-digit year, then month, day, 24-hour hour, minute and
        // second, in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        return sdf.format(date);
    }

    public static boolean isPayWayInstalled(Context context, ISelectPayWay.PayWay payway) {
        List<String> installApps = new ArrayList<>();
        // Each app-based way adds one or more candidate package names and breaks to the scan
        // below. Every other case returns at once.
        switch (payway) {
            case ALI_PAY:
                installApps.add("com.eg.android.AlipayGphone");
                break;
            case QQ_PAY:
                installApps.add("com.tencent.mobileqq");
                installApps.add("com.tencent.tim");
                break;
            case WE_CHAT_PAY:
                installApps.add("com.tencent.mm");
                break;
            // These three cases fall through to return true with no install check.
            case JD_PAY:
                // jd
            case UNION_PAY:
                //union
            case SHORT_TERM_PAY:
                //short-term
                return true;
            case BAZAAR:
                // Support for these two ways comes from the processor registered under that type
                // number, not from installed apps.
                return isProcessorSupported(21);
            case GOOGLE_PAY:
                return isProcessorSupported(23);
            default:
                return false;
        }

        // Returns true as soon as any installed package matches a candidate. E.g. a way with two
        // candidates passes if either app is present.
        List<PackageInfo> allInstalledApps = context.getPackageManager().getInstalledPackages(0);
        if (allInstalledApps != null) {
            for (int index = 0; index < allInstalledApps.size(); index++) {
                if (installApps.contains(allInstalledApps.get(index).packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns false when the manager or the processor for the type is absent. Otherwise the
     * processor decides.
     */
    private static boolean isProcessorSupported(int type) {
        SdkProcessorManager manager = SdkProcessorManager.getInstance();
        if (manager == null) return false;
        ISdkProcessor processor = manager.getProcessor(type);
        if (processor == null) return false;
        return processor.isSupported();
    }

    /**
     * All calls share this one Gson. toJson passes the given Type, so generic parameters are
     * serialized from that type rather than from the runtime class.
     */
    private static final Gson gson = new GsonBuilder().create();

    public static String toJson(Object obj, Type type) {
        return gson.toJson(obj, type);
    }


}
