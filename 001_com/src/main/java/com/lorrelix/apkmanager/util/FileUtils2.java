package com.lorrelix.apkmanager.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lorrelix.apkmanager.db.AppModel;
import com.lorrelix.apkmanager.db.AppStore;
import com.lorrelix.apkmanager.db.StatusModel;
import com.lorrelix.apkmanager.task.TaskScheduler;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * 安装包文件与应用状态的工具方法.
 * 状态位: 1 可下载, 2 可更新, 4 等待, 8 下载中, 16 暂停(部分下载), 32 失败, 64 已下载, 128 已安装.
 */
public class FileUtils2 {
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * 直接安装: 安装包已下载完成时打开安装界面.
     *
     * @return 安装前的状态
     */
    public static int install(Context context, AppModel app, File file, TaskScheduler scheduler, AppStore store) throws Exception {
        int status = computeStatus(context, app, file, scheduler, store);
        if (status == 64) {
            installApk(context, file);
        }
        return status;
    }

    public static int computeStatus(Context context, AppModel app, File file, TaskScheduler scheduler, AppStore store) throws Exception {
        PackageInfo installed = getPackageInfo(context, app.getPackageName());
        if (installed != null && installed.versionCode >= app.getVersionCode()) {
            return 128;
        }
        long length = file.exists() ? file.length() : 0;
        if (length > 0 && (app.getSize() <= 0 || length >= app.getSize()) && isApkFile(context, file)) {
            return 64;
        }
        int taskId = scheduler.findTaskIdByRequestId(app.getAppId());
        if (scheduler.isRunning(taskId)) {
            return 8;
        }
        if (scheduler.isWaiting(taskId)) {
            return 4;
        }
        if (length > 0) {
            StatusModel stored = store.getStatus(app.getAppId());
            return stored != null && stored.getStatus() == 32 ? 32 : 16;
        }
        return installed != null ? 2 : 1;
    }

    /**
     * apk 即 zip 包, 且含 AndroidManifest.xml.
     */
    public static boolean isApkFile(Context context, File file) {
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
            return zip.getEntry("AndroidManifest.xml") != null;
        } catch (IOException e) {
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static boolean isFreshDownload(String savePath) {
        File file = new File(savePath);
        return !file.exists() || file.length() == 0;
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), APK_MIME);
        context.startActivity(intent);
    }

    public static boolean isInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean verifyFile(File file) {
        return file.isFile() && file.length() > 0;
    }

    public static boolean createFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file.exists() || file.createNewFile();
    }

    public static boolean deleteFile(File file) {
        return !file.exists() || file.delete();
    }

    public static String appendParams(String url, Map<String, String> params) throws IOException {
        StringBuilder buf = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            buf.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            separator = '&';
        }
        return buf.toString();
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
