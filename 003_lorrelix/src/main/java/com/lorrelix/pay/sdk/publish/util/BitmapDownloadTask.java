/*
 * Downloads an image on a background thread into the AdCache directory, under a name derived from
 * its URL. It then decodes the bitmap from that file and hands it to a callback on the main
 * thread. ImageLoadUtil calls buildCacheName too, so both compute the same file name for a URL.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorrelix.pay.sdk.library.utils.HttpDownloader;

/**
 * 网络图片下载 异步任务
 */
class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {

    static final String CACHE_DIR = "AdCache";
    /**
     * Set in doInBackground and read in onPostExecute, so the callback receives the name the file
     * was cached under.
     */
    private String fileName;
    private BitmapCallback listener;

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap, String fileName);
    }

    BitmapDownloadTask(BitmapCallback listener) {
        this.listener = listener;
    }

    /**
     * A null or empty URL is returned unchanged. Otherwise the first half of the URL's
     * 32-character MD5 (16 hex characters) is joined by "_" to the downloader's file name, so two
     * URLs ending in the same name get different cache files.
     */
    static String buildCacheName(HttpDownloader downloader, final String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        final String md5 = CommonUtil.md5(url);
        String shortParam = md5.substring(0, (int) (md5.length() / 2));
        // 文件名前缀加上MD5信息，避免不同url的同名文件互相覆盖
        return shortParam + "_" + downloader.getFileName(url);
    }

    /**
     * 后台方法，子线程运行
     */
    @Override
    protected Bitmap doInBackground(String... params) {
        final String url = params[0];
        HttpDownloader downloader = new HttpDownloader();

        fileName = buildCacheName(downloader, url);
        // 先将图片缓存到本地
        int result = downloader.downloadFiles(url, CACHE_DIR, fileName);

        // 只有结果为0或1时才读取本地图片
        switch (result) {
            // Results 0 and 1 both go on to read the cached file. -1 and every other code return
            // null, which notifyResult then ignores.
            case 0:
                break;
            case 1:
                break;
            case -1:
                return null;
            default:
                return null;
        }
        // 从本地读取要显示的图片
        Bitmap bitmap = downloader.getBitmap(CACHE_DIR, fileName);

        return bitmap;
    }

    //bitmap 为doInBackground 的返回值，这个方法在主线程调用
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        notifyResult(bitmap);
    }

    /**
     * A null bitmap or a missing listener is dropped silently, so a failed download never reaches
     * the callback.
     */
    protected void notifyResult(Bitmap bitmap) {
        if (listener != null && bitmap != null) {
            listener.onBitmapReady(bitmap, fileName);
        }
    }

}
