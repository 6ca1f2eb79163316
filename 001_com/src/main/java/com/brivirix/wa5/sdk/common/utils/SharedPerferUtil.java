/*
 * Persists small SDK values in private SharedPreferences, each in its own file named by one of the
 * APZ_ constants, under a fixed key inside that file. Every setter writes with commit, which
 * blocks until the write finishes and whose result is ignored, and every getter returns a fixed
 * default when nothing was stored. The Wi-Fi app id methods are static, while the rest go through
 * the lazily created singleton, which holds no state of its own.
 */
package com.brivirix.wa5.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPerferUtil {

    /**
     * These are file names, not keys: each names a separate preferences file.
     */
    public static final String APZ_WX_ID = "apz_wxId";
    public static final String APZ_IINT = "apz_imei";
    public static final String APZ_TAG = "apz_tag";
    public static final String APZ_VERSION_CODE = "apz_versioncode"; // 本地版本信息
    public static final String APZ_ORDER_ID = "apz_orderid";
    public static final String APZ_FLAG = "apz_flag";

    private static SharedPerferUtil instance;

    public static SharedPerferUtil getInstance() {
        if (instance == null) {
            instance = new SharedPerferUtil();
        }
        return instance;
    }

    // wx appid
    public static void setWxAppId(Context context, String appid) {
        SharedPreferences preferences = context.getSharedPreferences(
                APZ_WX_ID, Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        edit.putString("wxId", appid).commit();
    }

    /**
     * The second parameter is not read; the same holds for getImei.
     */
    public static String getWxAppId(Context context, String imei) {
        SharedPreferences preferences = context.getSharedPreferences(
                APZ_WX_ID, Context.MODE_PRIVATE);
        return preferences.getString("wxId", "");
    }


    public void setImei(Context context, String imei) {
        SharedPreferences preferences = context.getSharedPreferences(
                APZ_IINT, Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        edit.putString("imei", imei).commit();
    }

    public String getImei(Context context, String imei) {
        SharedPreferences preferences = context.getSharedPreferences(
                APZ_IINT, Context.MODE_PRIVATE);
        return preferences.getString("imei", "");
    }

    public void setTag(Context context, int tag) {
        SharedPreferences preferences = context.getSharedPreferences(
                APZ_TAG, Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        edit.putInt("tag", tag).commit();
    }

    public int getTag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                APZ_TAG, Context.MODE_PRIVATE);
        // Defaults to 1, the same value NetUtil.setIndextInit writes on a version change, so a
        // fresh install and a version change both read as 1.
        return preferences.getInt("tag", 1);
    }

    /**
     *  设置本地版本号
     *
     * @param context
     * @param versionCode
     */
    public void setVersionCode(Context context, String versionCode) {
        SharedPreferences preferences = context.getSharedPreferences(
                APZ_VERSION_CODE, Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        edit.putString("versionCode", versionCode).commit();
    }

    /**
     * 获取本地版本号
     */
    public String getVersionCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                APZ_VERSION_CODE, Context.MODE_PRIVATE);
        // NetUtil.setIndextInit compares against this value, so a first run counts as a change
        // unless the caller passes that same default string.
        return preferences.getString("versionCode", "2017073118");
    }
    /**
     * 设置本地订单号
     *
     * @param context
     * @param vorderId
     */
    public void setOrderId(Context context, String vorderId) {
        SharedPreferences preferences = context.getSharedPreferences(
                APZ_ORDER_ID, Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        edit.putString("orderId", vorderId).commit();
    }

    /**
     * 获取本地订单号
     */
    public String getOrderId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                APZ_ORDER_ID, Context.MODE_PRIVATE);
        // Shares its default string with getVersionCode and getFlag, so callers cannot tell an
        // unset order id from one stored with that value.
        return preferences.getString("orderId", "2017073118");
    }
    /**
     * 设置本地标志
     *
     * @param context
     * @param flag
     */
    public void setFlag(Context context, String flag) {
        SharedPreferences preferences = context.getSharedPreferences(
                APZ_FLAG, Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        edit.putString("flag", flag).commit();
    }

    /**
     * 获取本地标志
     */
    public String getFlag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                APZ_FLAG, Context.MODE_PRIVATE);
        return preferences.getString("flag", "2017073118");
    }
}
