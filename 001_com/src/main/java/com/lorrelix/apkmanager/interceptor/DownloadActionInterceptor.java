/*
 * Turns download-type actions into scheduler calls once the later stages have returned an
 * unhandled response. It enqueues for actions 1, 2, 32 or 128 when the status is in a downloadable
 * state. It cancels for actions 8 or 16 when the status is in an active state. It marks the
 * response valid so earlier stages can persist the result.
 */
package com.lorrelix.apkmanager.interceptor;

import com.lorrelix.apkmanager.db.RecordModel;
import com.lorrelix.apkmanager.db.StatusModel;
import com.lorrelix.apkmanager.download.Action;
import com.lorrelix.apkmanager.download.DownloadManager;
import com.lorrelix.apkmanager.download.Interceptor;
import com.lorrelix.apkmanager.download.ModifiableRequest;
import com.lorrelix.apkmanager.download.Response2;
import com.lorrelix.apkmanager.task.DownloadListener;
import com.lorrelix.apkmanager.task.TaskScheduler;
import com.lorrelix.apkmanager.util.FileUtils2;

import java.io.IOException;

/**
 * 下载阶段。
 * <p>当请求未被终止的情况下，处理 start | resume | stop | cancel.
 * 仅仅在该状态下，才能通知下载模块.
 */
public class DownloadActionInterceptor implements Interceptor {
    /**
     * 0xbb is 1+2+8+16+32+128, every action this stage can act on.
     */
    private static final int ACTION_MASK = 0xbb;
    /**
     * Status bits 1, 2, 16 and 32 allow a new enqueue.
     */
    private static final int DOWNLOADABLE_STATUS_MASK = 0x33;
    /**
     * Status bits 4 and 8 allow a cancel.
     */
    private static final int ACTIVE_STATUS_MASK = 0x0c;
    /**
     * Actions 1, 2, 32 and 128 enqueue.
     */
    private static final int DOWNLOAD_ACTION_MASK = 0xa3;
    /**
     * Actions 8 and 16 cancel.
     */
    private static final int STOP_ACTION_MASK = 0x18;

    private final DownloadListener listener;
    private final TaskScheduler scheduler;

    public DownloadActionInterceptor(DownloadManager config, DownloadListener listener) {
        this.listener = listener;
        this.scheduler = config.getStorage();
    }

    @Override
    public Response2 intercept(Chain chain) throws IOException {

        // 初始化数据
        ModifiableRequest task = chain.request();

        // The later stages run first; this stage only acts on the way back and only if none of
        // them claimed the response.
        Response2 response = chain.proceed(task);

        if (response.isValid) {
            return response;
        }

        final int i_action = task.getAction();

        final RecordModel record = task.getRecord();

        final StatusModel status = task.getStatusModel();

        // validate
        if ((i_action & ACTION_MASK) == 0) {
            return response;
        }

        // Example: action 32 with status 16 gives 32 & 0xa3 = 32 and 16 & 0x33 = 16, so the
        // request is enqueued and the action is rewritten to RESUME.
        if ((i_action & DOWNLOAD_ACTION_MASK) != 0 && (status.getStatus() & DOWNLOADABLE_STATUS_MASK) != 0) {
            scheduler.enqueue(task.getOriginRequest(), listener);
            response.isValid = true;
            if (i_action == 1) {
                task.setAction(Action.DOWNLOAD);
            }
            if(i_action == 32){
                task.setAction(Action.RESUME);
            }
            // The start time is stamped only for a fresh download, not when resuming a partial
            // file.
            if (FileUtils2.isFreshDownload(task.getSavePath())) {
                record.setStartDownloadTime(FileUtils2.currentTime());
            }
        } else if ((i_action & STOP_ACTION_MASK) != 0 && (status.getStatus() & ACTIVE_STATUS_MASK) != 0) {
            // Action 8 cancels with interrupt and sets status -1 on success; action 16 cancels
            // without interrupt, sets 16 and becomes PAUSE.
            boolean mayInterrupt = i_action == 8;
            int taskId = scheduler.findTaskId(task.getOriginRequest());
            if (scheduler.cancel(taskId, mayInterrupt)) {
                status.setStatus(mayInterrupt ? -1 : 16);
                if (i_action == 16) {
                    task.setAction(Action.PAUSE);
                }
            }
            // Marked valid even when the scheduler had no task to cancel; the status is then left
            // unchanged.
            response.isValid = true;
        }
        return response;
    }
}
