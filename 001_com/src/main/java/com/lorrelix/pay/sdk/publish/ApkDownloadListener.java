package com.lorrelix.pay.sdk.publish;

import com.lorrelix.apkmanager.common.RequestListener;
import com.lorrelix.apkmanager.download.AppRequest;
import com.lorrelix.apkmanager.download.Response2;
import com.lorrelix.apkmanager.download.ResponseCallback;

/**
 * 把 apkmanager 的每个响应 (请求动作, 进度, 状态) 转给闪屏页面.
 */
class ApkDownloadListener implements ResponseCallback, RequestListener {
    private final AdFragment fragment;
    private final String apkPath;

    ApkDownloadListener(AdFragment fragment, String apkPath) {
        this.fragment = fragment;
        this.apkPath = apkPath;
    }

    @Override
    public void onResponse(AppRequest request, Response2 response) {
        fragment.onDownloadStatusChanged(request.getAction(), request.getApp(), response.getDownloadInfo(),
                apkPath, response.getStatus());
    }
}
