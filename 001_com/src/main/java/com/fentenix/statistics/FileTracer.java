package com.fentenix.statistics;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.fentenix.network2.DeviceContext;
import com.fentenix.network2.StorageInfo;
import com.fentenix.network2.StorageHelper;
import com.fentenix.e.c.EventRecord;
import com.fentenix.e.c.InstalledAppsCollector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Map;

public class FileTracer implements Handler.Callback {
    public static String logDir = "fentenix" + File.separator + "statistics";

    private volatile TraceBuffer bufferOne;
    private volatile TraceBuffer bufferTwo;
    private volatile TraceBuffer writeBuffer;
    private volatile TraceBuffer pendingBuffer;

    private HandlerThread worker;
    private Handler handler;

    private static final int UPLOAD = 1025;
    private static final int UPLOAD_SUCCESS = 1026;
    private static final int UPLOAD_FAILED = 1027;
    private static final int UPLOAD_SOFT_DATA_SUCCESS = 1028;
    private static final int CHECK = 1024;

    private File logFile;
    private FileOutputStream logStream;

    private volatile boolean flushing = false;
    private boolean uploading = false;

    private static int baseLimit = 8 * 1024 * 1024;
    public static long maxLogSize = 2 * baseLimit;

    private static boolean useExternal = false;

    private int bufferSize = 4 * 1024;
    private long flushInterval = 10 * 1000;

    private static long uploadDelay = 300000;

    private String fileName;
    private String baseName;

    private boolean cleanupEnabled = true;

    public FileTracer(int bufferSize, String name, boolean enableCleanup,
                      String fileName, String baseName) {

        this.bufferSize = bufferSize;
        this.bufferOne = new TraceBuffer();
        this.bufferTwo = new TraceBuffer();

        this.writeBuffer = bufferOne;
        this.pendingBuffer = bufferTwo;

        this.fileName = fileName;
        this.baseName = baseName;

        openLogStream();

        worker = new HandlerThread(name, 10);
        if (worker != null)
            worker.start();

        if (worker.isAlive())
            handler = new Handler(worker.getLooper(), this);

        scheduleCheck();

        this.cleanupEnabled = enableCleanup;
    }

    public void scheduleCheck() {
        if (handler.hasMessages(CHECK)) {
            handler.removeMessages(CHECK);
        }

        handler.sendEmptyMessage(CHECK);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CHECK:
                if (uploading) {
                    return true;
                }
                if (cleanupEnabled) {
                    DeviceContext ctx = DeviceContext.getInstance();
                    long installTime = ctx.getStatisticsTime();
                    // interval of 30 days
                    if (System.currentTimeMillis() - installTime >= 2592000000L) {
                        InstalledAppsCollector installedAppsCollector = InstalledAppsCollector
                                .getInstance();
                        installedAppsCollector.collectInstalledApps();
                        ctx.saveStatisticsTime();
                    }
                }
                flushBuffers();
                handler.sendEmptyMessageDelayed(CHECK, flushInterval);
                break;
            case UPLOAD:
                if (uploading) {
                    Log.i("FileTracer", "uploading the statistics log");
                    break;
                }
                uploading = true;
                flushBuffers();
                InstalledAppsCollector installedAppCollector = InstalledAppsCollector
                        .getInstance();
                if (installedAppCollector.getPendingCount() > 0) {
                    Uploader.start(handler);
                    break;
                } else {
                    File softFile = UploadConfig.getInstance().getCacheFile();

                    if ((logFile != null && logFile.exists() && logFile.length() > 0)
                            || (softFile != null && softFile.exists() && softFile
                            .length() > 0)) {
                        Uploader.start(handler);
                    } else
                        uploading = false;
                }

                scheduleUpload(uploadDelay);
                break;
            case UPLOAD_SOFT_DATA_SUCCESS:
                uploading = false;
                Bundle uploadSoftSuccessBundle = msg.getData();
                String data = uploadSoftSuccessBundle.getString("what_data_success");

                if (!TextUtils.isEmpty(data)) {
                    StatisticsManager.clearMatchingFiles(data);
                    StatisticsManager.deleteMatchingFiles(data);

                }
                break;
            case UPLOAD_SUCCESS:
                uploading = false;
                Bundle uploadSuccessBundle = msg.getData();

                String successData = uploadSuccessBundle
                        .getString("what_data_success");
                if (successData.equals("soft_list_data")) {
                    scheduleUpload(0);
                } else {
                    if (logFile != null && logFile.exists()) {
                        logFile.delete();
                        logFile = null;
                    }
                    File softUploadFile = UploadConfig.getInstance().getCacheFile();
                    if (softUploadFile != null && softUploadFile.exists())
                        softUploadFile.delete();
                }
                break;
            case UPLOAD_FAILED:
                Log.e("FileTracer", "upload the statistics fail!!!");
                uploading = false;
                break;

        }

        return true;
    }

    public void scheduleUpload(long delayMillis) {
        handler.sendEmptyMessageDelayed(UPLOAD, delayMillis);
    }

    private File resolveLogFile() {
        boolean isExternalAll01Size = false;
        DeviceContext ctx = DeviceContext.getInstance();
        String logPath = logDir + File.separator
                + ctx.getSessionId() + File.separator
                + fileName;

        StorageInfo externalStorageInfo = StorageHelper.getExternalStorage();
        StorageInfo internalStorageInfo = StorageHelper.getInternalStorage();

        if (externalStorageInfo != null) {
            if (externalStorageInfo.getAvailableBytes() > maxLogSize) {
                isExternalAll01Size = true;
                useExternal = true;
            } else if (internalStorageInfo != null) {
                if (internalStorageInfo.getAvailableBytes() > maxLogSize) {
                    useExternal = false;
                } else
                    return null;
            } else
                return null;
        } else if (internalStorageInfo != null) {
            if (internalStorageInfo.getAvailableBytes() > maxLogSize) {
                useExternal = false;
            } else
                return null;
        }

        if (isExternalAll01Size) {
            return new File(Environment.getExternalStorageDirectory(), logPath);
        } else {
            return new File(ctx.getFilesDir(), logPath);
        }
    }

    public File getUploadFile() {
        if (Build.VERSION.SDK_INT >= 23) {
            DeviceContext ctx = DeviceContext.getInstance();
            ctx.getContext().checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        File logDir = ensureDir(resolveLogFile());
        useExternal = false;
        if (logDir != null) {
            return new File(logDir, baseName + ".log");
        }
        return null;
    }

    public File getLogFile() {
        return ensureDir(resolveLogFile());
    }

    public File ensureDir(File dir) {
        if (dir != null) {
            dir.mkdirs();
            return dir;
        }

        return null;
    }

    private void flushBuffers() {
        if (Thread.currentThread() != worker) {
            return;
        }

        if (flushing) {
            return;
        }

        flushing = true;

        FileLock lock = null;

        // swap buffers so new entries go to the other one while this one is written
        synchronized (this) {
            if (writeBuffer == bufferOne) {
                writeBuffer = bufferTwo;
                pendingBuffer = bufferOne;
            } else {
                writeBuffer = bufferOne;
                pendingBuffer = bufferTwo;
            }
        }
        try {
            FileOutputStream logStream = openLogStream();
            if (logStream != null) {
                FileChannel channel = logStream.getChannel();
                lock = channel.lock();
                OutputStreamWriter osWriter = new OutputStreamWriter(logStream);
                pendingBuffer.writeTo(osWriter, bufferSize);

            }

        } catch (Exception e) {
            Log.e("FileTracer", "flushBuffer fail!");
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception e) {
                }
            }
            pendingBuffer.clear();
        }

        flushing = false;
    }

    private FileOutputStream openLogStream() {
        File logFile = getUploadFile();
        if (this.logFile != null && this.logFile.length() > bufferSize) {
            return null;
        } else if (useExternal) {
            StorageInfo storageInfo = StorageHelper.getExternalStorage();
            if (storageInfo != null
                    && storageInfo.getAvailableBytes() < maxLogSize) {
                return null;
            }
        } else {
            StorageInfo storageInfo = StorageHelper.getInternalStorage();
            if (storageInfo != null
                    && storageInfo.getAvailableBytes() < maxLogSize) {
                return null;
            }
        }

        if (logFile != null && !logFile.equals(this.logFile)) {
            this.logFile = logFile;
            closeLogStream();

            try {
                logStream = new FileOutputStream(this.logFile, true);
            } catch (IOException exc) {
                return null;
            }
        }

        return logStream;
    }

    private void closeLogStream() {
        try {
            if (logStream != null) {
                logStream.flush();
                logStream.close();
            }
        } catch (Exception exc) {
        }
    }

    public void requestUpload() {
        if (handler.hasMessages(UPLOAD)) {
            handler.removeMessages(UPLOAD);
        }

        handler.sendEmptyMessage(UPLOAD);

    }

    protected void recordEvent(String level, String tag, Map values) {
        EventRecord record = new EventRecord(level, tag, values);
        appendEvent(record.toJson());
    }

    protected void appendEvent(String event) {
        writeBuffer.append(event);
        scheduleCheck();
    }

    protected void appendHeader(String header) {
        writeBuffer.append(header);
        scheduleCheck();
    }
}
