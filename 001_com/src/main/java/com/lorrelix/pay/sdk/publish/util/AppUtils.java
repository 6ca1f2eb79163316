/*
 * Helpers around the host app and payment. They read the app label, package name and version
 * through PackageManager, format the device clock, decide whether a pay way can be used, and turn
 * objects into JSON with Gson. isPayWayInstalled answers from a fixed rule, asks
 * SdkProcessorManager, or scans installed packages for known names. Version lookups that fail fall
 * back to an empty string or 0.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.abc.def.ghi.ISelectPayWay;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonWriter;
import com.lorrelix.pay.sdk.publish.inner.bean.TraceJson;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.ISdkProcessor;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkProcessorManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 应用程序相关的工具类，提供包名等信息获取支持
 */

public class AppUtils {

    /**
     * 获取当前应用程序的名字
     * 注意不是包的名字
     */

    public static String getAppName(Context context) {

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String str = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
        return str;
    }

    /**
     * 获取当前应用程序的包名
     */

    public static String getPackageName(Context context) {

        return context.getPackageName();
    }

    /**
     * 返回版本名称
     */
    public static String getVersionName(Context context) {

        // Stays empty only when the package lookup throws; the declared versionName itself may be
        // null.
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(context), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
    /**
     * 获取当前应用程序的版本号
     */
    public static int getVersionCode(Context ctx) {
        // 获取packagemanager的实例
        int versionCode = 0;
        // 0 is returned when the lookup throws NameNotFoundException.
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取当前设备上的时间戳
     */
    public static String getTimestamp() {

        Date date = new Date();
        // The pattern yields 14 digits, from year to second, from the device clock; the fixed
        // locale keeps the output from following the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String str = sdf.format(date);
        return str;
    }

    /**
     * 检查支付方式对应的支付工具是否安装
     *
     * @param payWay
     * @return
     */

    public static boolean isPayWayInstalled(Context context, ISelectPayWay.PayWay payWay) {

        // Only pay ways that reach break fill this list; the rest return from inside the switch.
        List<String> packageNames = new ArrayList<>();
        switch (payWay) {

            case GOOGLE_PAY:
                // Answered by the processor registered under type 23 in SdkProcessorManager, not
                // by the package list.
                return isSdkProcessorSupported(23);
            case WE_CHAT_PAY:
                packageNames.add("com.tencent.mm");
                break;
            case ALI_PAY:
                packageNames.add("com.eg.android.AlipayGphone");
                break;
            case UNION_PAY:
                return true;
            case QQ_PAY:
                packageNames.add("com.tencent.mobileqq");
                packageNames.add("com.tencent.tim");
                break;
            case JD_PAY:
                return true;
            case BAZAAR:
                return true;
            case SHORT_TERM_PAY:
                return true;
            default:
                return false;
        }

        // Any installed package whose name is in packageNames is enough, so for a case that lists
        // two packages, either one installed returns true.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);

        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageNames.contains(packageInfos.get(i).packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * False when there is no manager, no processor for type, or a processor that reports it is not
     * supported.
     */
    private static boolean isSdkProcessorSupported(int type) {
        SdkProcessorManager manager = SdkProcessorManager.getInstance();
        if (manager == null) {
            return false;
        }

        ISdkProcessor shopProcessor = manager.getProcessor(type);
        if (shopProcessor != null && shopProcessor.isSupported()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shared default Gson used by toJson; toTraceJson builds its own with different settings.
     */
    private static final Gson gson = new GsonBuilder().create();

    /**
     * Passing type lets Gson serialize generic values such as lists with their element type.
     */
    public static String toJson(Object o, Type type) {
        return gson.toJson(o, type);
    }

    public static String toTraceJson(List<TraceJson> traceJsons) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        OutputStreamWriter write = new OutputStreamWriter(stream, "UTF-8");
        JsonWriter jsonWriter = new JsonWriter(write);
        jsonWriter.setIndent("  ");

        jsonWriter.beginArray();
        // This local Gson writes only fields marked @Expose, while jsonWriter indents the
        // surrounding array by two spaces.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();

        for (TraceJson traceJson : traceJsons) {
            gson.toJson(traceJson, TraceJson.class, jsonWriter);
        }
        jsonWriter.endArray();

        // Closing flushes the buffered OutputStreamWriter into stream; reading the bytes before
        // this could miss output.
        jsonWriter.close();
        return stream.toString("UTF-8");
    }

    /**
     * 检查当前设备是否安装了指定包名的应用
     *
     * @param context 应用程序上下文（必依赖项）
     * @param pkgName 目标应用的包名（必依赖项）
     * @return true是，否则false
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {

        // Returns false for a null context, an empty name or no installed packages; otherwise it
        // matches the exact package name linearly.
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        int length = 0;
        // length is assigned inside the condition, and only when the list is non-null.
        if (packageInfos == null || (length = packageInfos.size()) == 0) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            PackageInfo tmpInfo = packageInfos.get(i);
            if (TextUtils.equals(pkgName, tmpInfo.packageName)) {
                return true;
            }
        }
        return false;
    }


}
