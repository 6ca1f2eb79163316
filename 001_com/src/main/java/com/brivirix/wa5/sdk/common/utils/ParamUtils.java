/*
 * Validates the payment map a caller passes in before a payment proceeds. checkParams first
 * requires the app's manifest to declare the SDK's ThirdActivity, then a non-null map, then runs
 * validateParams, which stops at the first rule that fails. Each rule there shows a Toast
 * describing the problem and then throws ThirdException, in this order: no empty values,
 * packageName equals the running package, appName equals the app label, cpParam can be URL-encoded
 * as UTF-8, and money parses as an int.
 */
package com.brivirix.wa5.sdk.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivirix.wa5.sdk.common.ThirdException;
import com.brivirix.wa5.sdk.common.log.Logger;
import com.brivirix.wa5.sdk.common.log.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import lombok.SneakyThrows;

public class ParamUtils {

    private static ParamUtils instance = null;
    private static Logger logger = LoggerFactory.getInstance(ParamUtils.class.getSimpleName());

    private ParamUtils() {
    }

    public static ParamUtils getInstance() {
        // The null check and the creation both run inside a lock on the class object.
        synchronized (ParamUtils.class) {
            if (instance == null) {
                instance = new ParamUtils();
            }
        }
        return instance;
    }

    public void checkParams(Context context, Map<String, String> payMap) {
        // 验证是否在AndroidManifest.xml声明Activity
        boolean isDeclaredActivity = isActivityDeclared(context,
                "com.brivirix.wa5.sdk.ThirdActivity");
        // The manifest check runs before the null check, so a missing declaration is reported even
        // when the map is null.
        if (!isDeclaredActivity) {
            throw new RuntimeException("没有在AndroidManifest.xml中检测到:"
                    + "com.brivirix.wa5.sdk.ThirdActivity");
        }

        // 验证HashMap是否为空
        if (payMap == null) {
            throw new RuntimeException("map不允许为空");
        }

        // 验证支付信息
        validateParams(context, payMap);
    }

    private static boolean isActivityDeclared(Context context, String className) {
        ComponentName cn = new ComponentName(context.getPackageName(), className);
        try {
            // getActivityInfo throws NameNotFoundException when no activity with this package and
            // class name is declared, which is the only path to false.
            context.getPackageManager().getActivityInfo(cn, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    @SneakyThrows
    private static void validateParams(Context context,
                                       Map<String, String> payMap) {
        Iterator<String> iterator = payMap.keySet().iterator();

        // 验证HashMap中有没有为空的value
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = payMap.get(key);
            // Keys are visited in the map's iteration order, so with several empty values only the
            // first one reached triggers the error.
            if (!TextUtils.isEmpty(value)) {
                continue;
            }
            Toast.makeText(context, "map中有参数为空", Toast.LENGTH_LONG).show();
            throw new ThirdException("map中有参数为空");
        }
        // 验证包名
        String packageName = payMap.get("packageName");
        logger.error("packageName = " + packageName);
        // After the loop every present value is non-empty, so this fires only when the packageName
        // key is absent; the same holds for appName below.
        if (TextUtils.isEmpty(packageName)) {
            Toast.makeText(context, "包名不允许为空",
                    Toast.LENGTH_LONG).show();
            throw new ThirdException("包名不允许为空");
        }
        String truePackageName = context.getPackageName();
        if (!packageName.equals(truePackageName)) {
            Toast.makeText(
                    context,
                    "包名出错,正确的包名:" + "\n"
                            + truePackageName, Toast.LENGTH_LONG).show();
            throw new ThirdException(
                    "包名出错,正确的包名" + ":"
                            + truePackageName);
        }
        // 验证应用名
        String appName = payMap.get("appName");
        PackageManager pm = context.getPackageManager();
        if (TextUtils.isEmpty(appName)) {
            Toast.makeText(context, "应用名不允许为空",
                    Toast.LENGTH_LONG).show();
            throw new ThirdException("应用名不允许为空");
        }
        String trueAppName = context.getApplicationInfo().loadLabel(pm).toString();
        if (!appName.equals(trueAppName)) {
            Toast.makeText(
                    context,
                    "应用名出错,正确的应用名:" + "\n"
                            + trueAppName, Toast.LENGTH_LONG).show();
            throw new ThirdException(
                    "应用名出错,正确的应用名" + ":"
                            + trueAppName);
        }
        // 验证ZPayApi.CP_PARAM是url字符串
        String cpParam = payMap.get("cpParam");
        try {
            // Only an UnsupportedEncodingException is turned into a ThirdException here.
            URLEncoder.encode(cpParam, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new ThirdException("ZPayApi.CP_PARAM 传递出错");
        }
        // 验证金额是为整数
        String money = payMap.get("money");
        try {
            // "100" passes, while "12.5", "abc", a missing key or "2147483648" (above
            // Integer.MAX_VALUE) all throw and land in the catch.
            Integer.parseInt(money);
        } catch (Exception e) {
            Toast.makeText(context, "金额为整数",
                    Toast.LENGTH_SHORT).show();
            throw new ThirdException("金额为整数");
        }
    }
}
