/*
 * Gathers facts about the host app and device for the payment SDK: its label, package name and
 * version, a compact timestamp, whether a chosen pay way can be used, and a client id.
 * isPayWayInstalled either answers directly for a pay way or maps it to candidate package names
 * and scans the installed packages. getUuid keeps one identifier stable by trying, in order, a
 * memory cache, shared preferences and the external-storage copy held by UuidStorage, and it
 * generates a new id only when all three are empty. A single Gson instance serves toJson.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.abc.def.ghi.ISelectPayWay;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.api.DeviceInfo;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.ISdkProcessor;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkProcessorManager;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtil {
    // 获取应用名字
    public static String getAppLabel(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }


    /**
     * Returns "" rather than null when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info;
            info = context.getPackageManager().getPackageInfo(
                    getPackageName(context), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Falls back to 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The pattern gives a zero-padded 14-digit string of local time, down to seconds. A new
     * SimpleDateFormat is built on each call because that class is not thread-safe and must not be
     * shared across threads.
     */
    public static String getTimeStamp() {
        Date now = new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        return format.format(now);
    }

    /**
     * Only WE_CHAT_PAY, ALI_PAY and QQ_PAY break out of the switch, so the scan below always runs
     * with a non-empty candidate list. QQ_PAY accepts either of two package names. UNION_PAY,
     * SHORT_TERM_PAY, JD_PAY and BAZAAR count as available. GOOGLE_PAY defers to the processor
     * check, and any other value is unavailable.
     */
    public static boolean isPayWayInstalled(Context context, ISelectPayWay.PayWay payWay) {
        List<String> list = new ArrayList<>();
        switch (payWay) {
            case WE_CHAT_PAY:
                list.add("com.tencent.mm");
                break;
            case ALI_PAY:
                list.add("com.eg.android.AlipayGphone");
                break;
            case QQ_PAY:
                list.add("com.tencent.mobileqq");
                list.add("com.tencent.tim");
                break;
            case UNION_PAY:
            case SHORT_TERM_PAY:
            case JD_PAY:
                return true;
            case BAZAAR:
                return true;
            case GOOGLE_PAY:
                return isProcessorSupported(23);
            default:
                return false;
        }
        // Returns true at the first installed package whose name is in the candidate list. A null
        // list from the PackageManager counts as nothing installed.
        List<PackageInfo> infoList = context.getPackageManager().getInstalledPackages(0);
        if (infoList != null) {
            for (int i = 0; i < infoList.size(); i++) {
                if (list.contains(infoList.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A missing manager, a missing processor for the given type, or a processor that reports
     * unsupported all give false.
     */
    private static boolean isProcessorSupported(int processorType) {
        SdkProcessorManager sdkProcessorManager = SdkProcessorManager.getInstance();
        if (sdkProcessorManager == null) return false;
        ISdkProcessor iSdkProcessor = sdkProcessorManager.getProcessor(processorType);
        return iSdkProcessor != null && iSdkProcessor.isSupported();
    }

    /**
     * Built with default settings and reused by every toJson call.
     */
    private static final Gson gson = new GsonBuilder()
            .create();

    /**
     * Passing an explicit Type lets a generic value, such as a parameterized List, serialize with
     * its declared element type.
     */
    public static String toJson(Object object, Type type) {
        return gson.toJson(object, type);
    }

    /**
     * 此安装包包名{@param packageName}是否已经存在了
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null context or an empty name returns false before the PackageManager is touched.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> infoList = packageManager.getInstalledPackages(0);
        if (infoList != null) {
            for (int i = 0, count = infoList.size(); i < count; i++) {
                if (TextUtils.equals(packageName, infoList.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 优先保证之前存储的UUID不变
     *
     * @return UUID
     */
    public static String getUuid(Context context) {
        // Once set, the memory cache is returned for the rest of the process.
        if (!TextUtils.isEmpty(cachedUuid)) {
            return cachedUuid;
        }

        // The preferences value wins over the external-storage file. The file is read only when
        // preferences are empty, and a new id is generated and written to the file only when both
        // are empty. In either case the chosen value is copied back to preferences, so later
        // processes find it there first.
        String uuid = SharedPreferencesUtil.getObject("badam_compat_uuid", String.class);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UuidStorage.loadUuid();
            if (TextUtils.isEmpty(uuid)) {
                uuid = generateUuid(context);
                UuidStorage.saveUuid(uuid);
            }
            SharedPreferencesUtil.putData("badam_compat_uuid", uuid);
        }
        cachedUuid = uuid;
        return uuid;
    }

    /**
     * Starts as "", so the first getUuid call falls through to storage.
     */
    private static String cachedUuid = "";

    private static String generateUuid(Context context) {
        return DeviceInfo.getDeviceUuid(context);
    }

    /**
     * Uses the current app id, or PaySdk.getAppId() when that is null or empty.
     */
    public static String getClientId() {
        return TextUtils.isEmpty(PaySdk.getCurrentAppId()) ? PaySdk.getAppId() : PaySdk.getCurrentAppId();
    }
}
