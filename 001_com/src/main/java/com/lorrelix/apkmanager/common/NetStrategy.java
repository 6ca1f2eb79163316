package com.lorrelix.apkmanager.common;

import android.content.Context;

import com.lorrelix.apkmanager.download.Request;

/**
 * 网络策略: 决定当前网络下是否允许该请求下载.
 */
public interface NetStrategy {
    boolean isAllowed(Context context, Request request);
}
