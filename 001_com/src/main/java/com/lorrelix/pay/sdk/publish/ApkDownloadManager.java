package com.lorrelix.pay.sdk.publish;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.abc.def.ghi.Res;
import com.lorrelix.apkmanager.common.NetStrategy;
import com.lorrelix.apkmanager.db.AppModel;
import com.lorrelix.apkmanager.db.DefaultAppStore;
import com.lorrelix.apkmanager.download.DownloadManager;
import com.lorrelix.apkmanager.download.Request;
import com.lorrelix.apkmanager.util.FileUtils2;
import com.lorrelix.pay.sdk.library.utils.Logger;

import java.io.File;

/**
 * 闪屏广告 apk 的下载入口: 按应用当前状态选下一步 (下载 / 安装 / 打开), 交给 apkmanager 执行.
 */
class ApkDownloadManager {
    private static final int DB_VERSION = 1;
    private final DownloadManager manager;

    ApkDownloadManager(Context context) {
        Context app = context.getApplicationContext();
        DefaultAppStore store = new DefaultAppStore.DefaultAppStoreBuilder(app)
                .setAppModelTable(new ApkCreator())
                .setVersion(DB_VERSION)
                .build();
        manager = new DownloadManager.Builder(app)
                .setDatabase(store)
                .setNetStrategy(new NetStrategy() {
                    @Override
                    public boolean isAllowed(Context context, Request request) {
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                        return info != null && info.isConnected();
                    }
                })
                .build();
    }

    void start(Context context, Res res, AppModel model, String apkPath, ApkDownloadListener listener) {
        int status;
        try {
            status = FileUtils2.computeStatus(manager.context, model, new File(apkPath),
                    manager.getStorage(), manager.getDatabase());
        } catch (Exception e) {
            Logger.error(e);
            status = 32;
        }
        manager.newCall(new Request(model, mapStatus(status), apkPath, listener)).enqueue(listener);
    }

    /**
     * @param status 应用状态
     * @return 下一步动作: 已下载 -> 安装 (4), 已安装 -> 打开 (64), 其余 -> 下载 (1)
     */
    static int mapStatus(int status) {
        switch (status) {
            case 64:
                return 4;
            case 128:
                return 64;
            default:
                return 1;
        }
    }
}
