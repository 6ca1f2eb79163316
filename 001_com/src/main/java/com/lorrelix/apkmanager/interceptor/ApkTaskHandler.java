/*
 * Runs as one interceptor stage for one app request and also receives that request's download and
 * package events. intercept loads or creates the record and status rows, recomputes the status
 * from the saved file, and checks the file against the stored app entry. It then runs the rest of
 * the chain and, if the result is valid, persists status and record. The download callbacks and
 * package callbacks turn later events into responses for the dispatcher and save the status each
 * time. All of them read the status field that intercept assigns, so they expect intercept to have
 * run first.
 */
package com.lorrelix.apkmanager.interceptor;

import android.os.Handler;
import android.text.TextUtils;

import com.lorrelix.apkmanager.db.AppModel;
import com.lorrelix.apkmanager.db.RecordModel;
import com.lorrelix.apkmanager.db.StatusModel;
import com.lorrelix.apkmanager.download.Action;
import com.lorrelix.apkmanager.download.AppRequest;
import com.lorrelix.apkmanager.download.DownloadInfo;
import com.lorrelix.apkmanager.download.DownloadManager;
import com.lorrelix.apkmanager.download.EventListener;
import com.lorrelix.apkmanager.download.Interceptor;
import com.lorrelix.apkmanager.download.ModifiableRequest;
import com.lorrelix.apkmanager.download.Response2;
import com.lorrelix.apkmanager.download.ResponseCallback;
import com.lorrelix.apkmanager.task.DownloadListener;
import com.lorrelix.apkmanager.util.FileUtils2;

import java.io.File;
import java.io.IOException;

public class ApkTaskHandler implements Interceptor, EventListener, DownloadListener {
    /**
     * Source of the database, storage scheduler, context and worker handler used throughout.
     */
    private final DownloadManager config;
    /**
     * Receives every response built here, keyed by the task's original request.
     */
    private final ResponseCallback dispatcher;
    /**
     * Taken from config.getWorkerHandler(); package results are computed and dispatched on it.
     */
    private final Handler mainHandler;
    private final ModifiableRequest task;
    /**
     * Starts as the task's record, then is replaced in intercept by the database row or a new one;
     * callbacks stamp times on it.
     */
    private volatile RecordModel record;
    /**
     * Shared by intercept and every callback and mutated in place; dispatched copies are snapshots
     * of it.
     */
    private volatile StatusModel status;
    /**
     * Last progress seen by onProgress; later error and completion responses still carry a copy of
     * it.
     */
    private volatile DownloadInfo progress;

    public ApkTaskHandler(DownloadManager config, ModifiableRequest task, ResponseCallback dispatcher) {
        this.task = task;
        this.config = config;
        this.dispatcher = dispatcher;
        this.mainHandler = config.getWorkerHandler();
        record = task.getRecord();
    }

    @Override
    public Response2 intercept(Chain chain) throws IOException {
        AppModel app = task.getApp();
        String packageName = task.getPackageName();
        int action = task.getAction();
        // These two checks sit outside the try block, so they escape as RuntimeException instead
        // of being wrapped in IOException.
        if (TextUtils.isEmpty(packageName)) {
            throw new RuntimeException("package names is empty " + app.getPackageName());
        }
        if (action < 0) {
            throw new RuntimeException("action can't less 0");
        }

        boolean isAdd = false;

        // 构建数据
        try {

            // Re-reads by app id, so a stored record wins over the one handed in through the
            // constructor.
            record = config.getDatabase().getRecord(task.getAppId());
            if (record == null) {
                // 新增加
                isAdd = true;
                record = new RecordModel(task.getAppId(), packageName);
            }

            task.setRecord(record);
            status = config.getDatabase().getStatus(task.getAppId());
            if (status == null) {
                // Default when no status row exists: status 32, sofar -1, total 1, following the
                // argument order used in dispatchState.
                status = new StatusModel(record.getAppId(), 32, -1, 1, packageName);
            }

            // Derived from the app, the save file, storage and database; any failure here ends up
            // as the IOException below.
            final int toCompute = computeStatus(task);

            if (toCompute != status.getStatus()) {
                status.setStatus(toCompute);
            }
            task.setStatusModel(status);

            // 校验文件合法性
            Response2 checkResponse = null;
            AppModel old = config.getDatabase().getApp(task.getAppId());
            File file = new File(task.getSavePath());
            // Built ahead of time and returned instead of running the chain when a stale file
            // can't be removed.
            Response2 exceptionResponse = Response2.create(task.getOriginRequest(), status, 1);

            if (old == null) {
                // 数据库中尚无该应用
                config.getDatabase().insertApp(app);
                // 若已经存在文件，但非apk文件，则删除
                if (file.exists() && !FileUtils2.isApkFile(this.config.context, file)) {
                    checkResponse = file.delete() ? null : exceptionResponse;
                }
            } else {
                // 数据库中已有该应用
                // 判断是否需要进行数据库更新
                if (app.requestUpdateDb(old)) {
                    config.getDatabase().updateApp(app);
                }
                // md5 变化时删除旧文件，删除失败视为异常
                if (!TextUtils.isEmpty(app.getMd5())) {
                    if (!app.getMd5().equals(old.getMd5())) {
                        if (file.exists() && !file.delete()) {
                            checkResponse = exceptionResponse;
                        }
                    }
                } else {
                    throw new RuntimeException("not find md5 for " + task.getAppId());
                }
            }
            // The rest of the chain runs only when the file checks produced no early response.
            Response2 response = checkResponse == null ? chain.proceed(task) : checkResponse;
            // 检测正常后的处理流程
            if (response.isValid) {

                // 跟上层的数据传输约定
                response.setAction(task.getAction2());

                // The row is saved as downstream stages left it; the recomputed status right after
                // is kept only in memory until the next save.
                saveStatus(status);
                status.setStatus(computeStatus(task));
                // isAdd chooses insert versus update, so a record created above is inserted
                // exactly once on a valid pass.
                if (isAdd) {
                    insertRecord(record);
                } else {
                    updateRecord(record);
                }

            }
            return response;
        } catch (Exception e) {
            // Wraps everything thrown inside the try block, including the md5 RuntimeException, as
            // IOException.
            throw new IOException(e);
        }
    }

    private void updateRecord(RecordModel record) {
        config.getDatabase().updateRecord(record);
    }

    private void insertRecord(RecordModel record) {
        config.getDatabase().insertRecord(record);
    }

    /**
     * Insert failures are printed and swallowed, so a failed save never stops a dispatch.
     */
    private void saveStatus(StatusModel model) {
        try {

            config.getDatabase().insertStatus(model);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the new state and optional byte counts to the shared status. It then dispatches a
     * copied snapshot and saves the status.
     */
    private void dispatchState(AppRequest request, int newState, DownloadInfo progress, Action action, Exception e) {
        // Compares identity, not equality: events must come for the exact request object this
        // handler was built with.
        if (task.getOriginRequest() != request) {
            throw new AssertionError("not a same request object.");
        }
        status.setStatus(newState);
        if (progress != null) {
            status.setTotal(progress.total);
            status.setSofar(progress.sofar);
        }
        // 回调在另一线程执行: 交出此刻的状态与进度, 不交出仍在变化的对象
        Response2 response = Response2.create(request, new StatusModel(status.getAppId(), status.getStatus(),
                status.getSofar(), status.getTotal(), status.getPackageName()));
        response.exception = e;
        response.isValid = true;
        response.setAction(action);
        // Reads the field rather than the parameter, so error and completion responses also report
        // the last progress seen.
        if (this.progress != null) {
            response.setDownloadInfo(new DownloadInfo(this.progress.rate, this.progress.total, this.progress.sofar));
        }
        saveStatus(status);
        // Dispatch happens after the save; a save failure only prints.
        this.dispatcher.onResponse(task.getOriginRequest(), response);
    }

    @Override
    public void onError(AppRequest request, Exception e) {
        this.dispatchState(request, 32, null, Action.FAILED, e);
    }

    @Override
    public void onProgress(AppRequest request, DownloadInfo info) {
        this.progress = info;
        this.dispatchState(request, 8, info, null, null);
    }

    @Override
    public void onComplete(AppRequest request, long contentLength) {
        // Status 64 is dispatched first; the finish time is then stamped and the record updated.
        this.dispatchState(request, 64, null, Action.DOWNLOAD_SUCCEED, null);
        this.record.setFinishDownloadTime(FileUtils2.currentTime());
        updateRecord(this.record);
    }

    @Override
    public void onStart(String packageName) {
        // 包名必须要一致
        notifyPackageResult(packageName, Action.INSTALL_SUCCEED);
    }

    @Override
    public void onFinish(String packageName) {
        // Reports Action.UPDATE_SUCCEED for this package.
        notifyPackageResult(packageName, Action.UPDATE_SUCCEED);
    }

    @Override
    public void onError(String packageName) {
        // Reports Action.UNINSTALL_SUCCEED for this package.
        notifyPackageResult(packageName, Action.UNINSTALL_SUCCEED);
    }

    private void notifyPackageResult(final String packageName, final Action action) {
        // Events for any other package name are dropped, including null unless the task's name is
        // null too.
        if (!TextUtils.equals(packageName, task.getPackageName())) return;
        // Status is recomputed on the worker handler's thread, not on the thread that delivered
        // the event.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int newStatus;
                try {
                    // 验证文件状态也可能会被抛出异常
                    newStatus = FileUtils2.computeStatus(
                            config.context,
                            task.getApp(),
                            new File(task.getSavePath()),
                            config.getStorage(),
                            config.getDatabase()
                    );
                } catch (Exception e) {
                    // A failure while checking the file falls back to status 32 rather than losing
                    // the event.
                    newStatus = 32;
                }

                status.setStatus(newStatus);
                // Unlike dispatchState, this passes the live status object, not a snapshot.
                Response2 result = Response2.create(task.getOriginRequest(), status);
                result.isValid = true;
                result.setAction(action);
                dispatcher.onResponse(task.getOriginRequest(), result);
                saveStatus(status);
                // The install time is stamped only when the request's action was 4 and the new
                // status is 128.
                if (task.getAction() == 4 && newStatus == 128) {
                    record.setInstalledSucceedTime(FileUtils2.currentTime());
                    updateRecord(record);
                }
            }
        });
    }

    /**
     * Shared by intercept for both the initial and the post-chain status; exceptions propagate to
     * the caller.
     */
    private int computeStatus(AppRequest task) throws Exception {
        return FileUtils2.computeStatus(
                config.context,
                task.getApp(),
                new File(task.getSavePath()),
                config.getStorage(),
                config.getDatabase()
        );
    }
}
