/*
 * Schedules downloads, cancels them and looks them up by task id or by request.
 */
package com.lorrelix.apkmanager.task;

import com.lorrelix.apkmanager.download.AppRequest;

/**
 * 下载队列管理器.
 */
public interface TaskScheduler {
    int enqueue(AppRequest request, DownloadListener client);

    boolean cancel(int taskId, boolean mayInterrupt);

    int findTaskIdByRequestId(int requestId);

    int findTaskId(AppRequest request);

    boolean isRunning(int taskId);

    boolean isWaiting(int taskId);

    boolean isTracked(int taskId);
}
