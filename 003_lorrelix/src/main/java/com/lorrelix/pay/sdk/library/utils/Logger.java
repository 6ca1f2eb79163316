/*
 * Static logging helpers that write to logcat under one tag, prefixing each message with the
 * caller's file and line. debug, info and error(Exception) print only after setEnable(true), while
 * the other error overloads always print. showErrorToast is only stored and returned here.
 */
package com.lorrelix.pay.sdk.library.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "PAY2SDK";
    private static boolean enable = false;
    private static boolean showErrorToast = true;

    public static void debug(String format, Object... args) {
        if (enable)
            Log.d(TAG, String.format(getInfo() + format, args));
    }

    public static void debug(String info) {
        if (enable)
            Log.d(TAG, getInfo() + info);
    }

    public static void error(String info) {
        Log.e(TAG, getInfo() + info);
    }

    public static void error(Exception e){
        if(e!=null && enable){
            try {
                Log.e(TAG, getInfo() + e.getMessage());
            }catch (NullPointerException ne){
                ne.printStackTrace();
            }
        }
    }

    public static void error(String format, Object... args){
        Log.e(TAG, String.format(getInfo() + format, args));
    }

    public static void info(String info){
        if (enable)
            Log.i(TAG, getInfo() + info);
    }


    public static void setEnable(boolean enable) {
        Logger.enable = enable;
    }

    /**
     * Index 0 is getInfo and 1 the Logger method, so 2 is the caller; this holds only when a
     * public Logger method calls getInfo directly.
     */
    private static String getInfo() {
        String info = "";
        StackTraceElement[] sts = new Throwable().getStackTrace();
        if (sts.length > 2) {
            info = sts[2].getFileName() + "-" + sts[2].getLineNumber() + " ";
        }
        return info;
    }

    public static boolean isShowErrorToast() {
        return showErrorToast;
    }

    public static void setShowErrorToast(boolean showErrorToast) {
        Logger.showErrorToast = showErrorToast;
    }
}
