package com.lorrelix.apkmanager.util;

import android.util.Log;

/**
 * apkmanager 的日志输出.
 */
public class Logger2 {
    public static void log(String tag, String message) {
        Log.d("apkmanager." + tag, String.valueOf(message));
    }
}
