/*
 * Handles install (4), open (64), uninstall (256) and validate (512) once later stages return an
 * unhandled response. isActionApplicable gates each action on the response status. The constructor
 * registers the package receiver once. Install and uninstall attach the event listener keyed by
 * app id, so that later package broadcasts can reach it.
 */
package com.lorrelix.apkmanager.interceptor;

import android.content.Context;

import com.lorrelix.apkmanager.db.RecordModel;
import com.lorrelix.apkmanager.download.Action;
import com.lorrelix.apkmanager.download.DownloadManager;
import com.lorrelix.apkmanager.download.EventListener;
import com.lorrelix.apkmanager.download.Interceptor;
import com.lorrelix.apkmanager.download.ModifiableRequest;
import com.lorrelix.apkmanager.download.Response2;
import com.lorrelix.apkmanager.manager.PackageReceiver;
import com.lorrelix.apkmanager.util.FileUtils2;

import java.io.File;
import java.io.IOException;

/**
 * 安装阶段。
 * <p> 当请求未被终止的情况下，处理 install | uninstall | open | validate.
 */
public class PackageActionInterceptor implements Interceptor {
    /**
     * 0x344 is 4+64+256+512, the four package actions.
     */
    private static final int PACKAGE_ACTION_MASK = 0x344;
    /**
     * Status bits 128 and 2, either of which lets open and uninstall run.
     */
    private static final int INSTALLED_STATE_MASK = 0x82;

    private final Context context;

    private final EventListener packageListener;

    public PackageActionInterceptor(DownloadManager manager, EventListener packageListener) {
        this.context = manager.context;
        this.packageListener = packageListener;
        // Registration happens once per interceptor, so package broadcasts can be routed before
        // any request runs.
        PackageReceiver.register(context);
    }

    @Override
    public Response2 intercept(Chain chain) throws IOException {
        ModifiableRequest task = chain.request();
        // 移除上一个残留的监听事件
        PackageReceiver.removeListener(task.getAppId());
        Response2 response = chain.proceed(task);
        if (response.isValid) {
            return response;
        }
        // 检测数据合法性
        final int action = task.getAction();
        // Example: action 1 & 0x344 is 0, so download actions fall through unchanged.
        if ((action & PACKAGE_ACTION_MASK) == 0) {
            return response;
        }

        final RecordModel record = task.getRecord();

        final String pageName = task.getPackageName();
        // The status passed is the one on the response returned by the later stages.
        if (isActionApplicable(action, response.getStatus())) {
            final File file = new File(task.getSavePath());
            if (action == 4) {
                // 1.直接安装
                if (file.exists() && FileUtils2.isApkFile(this.context, file)) {
                    response.isValid = true;
                    // 2.约束binder回调
                    task.setAction(Action.INSTALL);
                    // The listener is attached before the installer starts so the resulting
                    // package event is not missed.
                    PackageReceiver.addListener(task.getAppId(), packageListener);
                    FileUtils2.installApk(this.context, file);
                    record.setInstallTime(FileUtils2.currentTime());
                }
            } else if (action == 64) {
                if (FileUtils2.isInstalled(this.context, pageName)) {
					response.isValid = true;
                    FileUtils2.openApp(this.context, pageName);
                    record.setLastOpenTime(FileUtils2.currentTime());
                }
            } else if (action == 256) {
                if (FileUtils2.isInstalled(this.context, pageName)) {
                    PackageReceiver.addListener(task.getAppId(), packageListener);
					response.isValid = true;
                    FileUtils2.uninstallApp(this.context, pageName);
                    record.setLastUninstallTime(FileUtils2.currentTime());
                }
            } else if (action == 512) {
                // Validate needs both the APK check and verifyFile to pass before marking the
                // response valid.
                if (FileUtils2.isApkFile(this.context, file)) {
                    if (FileUtils2.verifyFile(file)) {
						response.isValid = true;
                    }
                }
            }
        }
        return response;
    }

    /**
     * Example: action 64 with status 2 gives 2 & 0x82 = 2, so it applies; action 4 with status 2
     * fails because 2 & 0x40 is 0. Action 512 always applies.
     */
    private boolean isActionApplicable(int action, int netStrategy) {
        // 进行类型约束
        return ((action & 4) != 0 && (netStrategy & 0x40) != 0) ||
                ((action & 0x40) != 0 && ((netStrategy & INSTALLED_STATE_MASK) != 0)) ||
                ((action & 0x100) != 0 && ((netStrategy & INSTALLED_STATE_MASK) != 0)) ||
                ((action & 0x200) != 0);
    }

}
