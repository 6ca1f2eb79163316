/*
 * Receives download events for a request: an error, progress updates and completion with the
 * content length.
 */
package com.lorrelix.apkmanager.task;

import com.lorrelix.apkmanager.download.AppRequest;
import com.lorrelix.apkmanager.download.DownloadInfo;

public interface DownloadListener {
    /**
     * 错误信号
     */
    void onError(AppRequest request, Exception e);

    /**
     * 下载进度
     *
     * @param info
     */
    void onProgress(AppRequest request,DownloadInfo info);

    /**
     * 下载完毕
     *
     * @param contentLength
     */
    void onComplete(AppRequest request,long contentLength);
}
