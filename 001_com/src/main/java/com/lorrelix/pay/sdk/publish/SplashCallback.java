package com.lorrelix.pay.sdk.publish;

import com.lorrelix.apkmanager.db.AppModel;
import com.lorrelix.apkmanager.download.DownloadInfo;
import com.lorrelix.pay.sdk.publish.api.model.SplashItem;

/**
 * 闪屏广告的回调: 新广告已缓存; 广告 apk 的下载/安装状态变化.
 */
interface SplashCallback {
    void onSplashLoaded(SplashItem item, String imageUrl);

    void onDownloadStatusChanged(int action, AppModel model, DownloadInfo info, String apkPath, int status);
}
