/*
 * Downloads one app into its save path as a Runnable. It resumes from whatever the file already
 * holds and reports progress, completion or errors to the listener. Cancellation is a volatile
 * flag checked around every blocking step, and a cancelled run ends without any listener call.
 * Whatever the outcome, the streams are closed and the task manager is told that the task
 * finished.
 */
package com.lorrelix.apkmanager.task;

import com.fentenix.network2.IoUtils;
import com.lorrelix.apkmanager.download.AppRequest;
import com.lorrelix.apkmanager.download.DownloadInfo;
import com.lorrelix.apkmanager.util.FileUtils2;
import com.lorrelix.apkmanager.util.Logger2;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadTask implements Runnable {
    private final AppRequest model;
    private final DownloadListener listener;
    private final int taskId;
    private final TaskManager taskManager;
    private final File targetFile;
    private final DownloadInfo progress;

    private final long initialLength;
    private volatile boolean cancelled;

    private volatile SpeedMeter speedMeter;

    private final int reportThreshold;// 每下载102400字节汇报一次

    private final HttpConnector connector;

    private final int speedLimit;

    DownloadTask(TaskManager taskManager, AppRequest model, HttpConnector connector, DownloadListener listener) {
        this.model = model;
        this.listener = listener;
        this.taskManager = taskManager;
        this.taskId = model.getAppId();
        this.targetFile = new File(model.getSavePath());
        this.progress = new DownloadInfo();
        this.progress.total = model.getApp().getSize();
        this.connector = connector;

        // Progress is considered only after more than this many bytes since the last check. With 8
        // KiB reads, that takes 13 reads (106496 bytes).
        this.reportThreshold = 100 * 1024;

        speedLimit = taskManager.getSessionLimit();

        // If the file cannot be created, the task is cancelled and the error is reported here, so
        // a later run stops at its first cancel check.
        try {
            if (!FileUtils2.createFile(targetFile)) {
                throw new RuntimeException("can't create target file");
            }
        } catch (Exception e) {
            cancel(true);
            listener.onError(model, e);
        }
        // The length of any partial file, taken after creation, is where the download resumes.
        this.initialLength = targetFile.length();
    }

    @Override
    public void run() {
        InputStream input = null;
        OutputStream output = null;
        try {
            speedMeter = new SpeedMeter(speedLimit);
            if (cancelled) {
                throw new InterruptedException();
            }
            listener.onProgress(model, progress);
            // The connector receives this resume offset and the expected size from the app model.
            progress.sofar = initialLength;
            input = connector.open(model.getDownloadUrl(), null, null, progress.sofar, progress.total);

            if (cancelled) {
                throw new InterruptedException();
            }

            output = new TargetFileStream(targetFile);

            int increaseBytesForReport = 0;
            int readLength;
            byte[] buffer = new byte[8 * 1024];
            while (true) {
                if (cancelled) {
                    throw new InterruptedException();
                }
                // Checked again after the blocking read, so a chunk read after cancel is dropped
                // rather than written.
                readLength = input.read(buffer);
                if (cancelled) {
                    throw new InterruptedException();
                }
                if (readLength == -1) {
                    listener.onProgress(model, progress);
                    output.flush();

                    // Reports the expected total from the app model, not a count of the bytes
                    // actually received.
                    listener.onComplete(model, progress.total);
                    break;
                }
                output.write(buffer, 0, readLength);
                increaseBytesForReport += readLength;
                progress.sofar += readLength;

                if (increaseBytesForReport > reportThreshold) {
                    increaseBytesForReport = 0;
                    // Even after the byte threshold is passed, a report is sent only when the
                    // speed meter's interval has elapsed.
                    if (speedMeter.shouldUpdate(progress.sofar)) {
                        progress.rate = speedMeter.getSpeed();
                        listener.onProgress(model, progress);
                    }
                    // check cancel state
                    if (cancelled) {
                        throw new InterruptedException("");
                    }
                }
            }
        } catch (InterruptedException e) {
            // Cancellation ends here with only a log line; the listener gets no callback.
            Logger2.log("task", "stop to downloading task");
        } catch (Exception e) {
            listener.onError(model, e);
            return;
        } finally {
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(input);
            // Runs on success, cancellation and error alike, so the manager is told about every
            // ending.
            taskManager.finishTask(taskId);
        }
    }

    int getTaskId() {
        return taskId;
    }

    /**
     *
     * @param needDeleteFile 是否在未下完之前，将未下载完的文件删除
     */
    void cancel(boolean needDeleteFile) {
        // Only sets the flag; a running download notices it at its next check rather than being
        // interrupted.
        this.cancelled = true;
        if (needDeleteFile) {
            FileUtils2.deleteFile(targetFile);
        }
    }

    AppRequest getModel() {
        return model;
    }

    public DownloadInfo getProgress() {
        return progress;
    }
}
