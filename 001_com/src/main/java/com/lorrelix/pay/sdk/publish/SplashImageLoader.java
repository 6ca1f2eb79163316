package com.lorrelix.pay.sdk.publish;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorrelix.pay.sdk.library.utils.HttpDownloader;
import com.lorrelix.pay.sdk.publish.api.model.SplashItem;

/**
 * 后台把闪屏图片 (竖屏 ver / 横屏 hor) 下载到广告缓存目录, 完成后通知页面.
 */
class SplashImageLoader extends AsyncTask<SplashItem, Void, Bitmap> {
    private final BitmapCallback bitmapCallback;
    private final SplashCallback splashCallback;
    private final HttpDownloader downloader;
    private final boolean portrait;
    private SplashItem item;
    private String imageUrl;

    SplashImageLoader(AdFragment host, HttpDownloader downloader, boolean portrait) {
        this.bitmapCallback = host;
        this.splashCallback = host;
        this.downloader = downloader;
        this.portrait = portrait;
    }

    @Override
    protected Bitmap doInBackground(SplashItem... items) {
        item = items[0];
        imageUrl = portrait ? item.ver : item.hor;
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        String fileName = downloader.getFileName(imageUrl);
        if (downloader.downloadFiles(imageUrl, AdFragment.adKey, fileName) == HttpDownloader.ERROR) {
            return null;
        }
        return downloader.getBitmap(AdFragment.adKey, fileName);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            splashCallback.onSplashLoaded(item, imageUrl);
        }
        bitmapCallback.onBitmapLoaded(bitmap);
    }
}
