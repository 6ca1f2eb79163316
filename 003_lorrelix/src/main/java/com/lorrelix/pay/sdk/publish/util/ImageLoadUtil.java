/*
 * Shows network images in ImageViews through BitmapDownloadTask. Once decoding succeeds it sets
 * the bitmap and reports the cached file name. loadImageWithFallback chooses between starting a
 * download and showing an already cached default picture straight from disk.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lorrelix.pay.sdk.library.utils.FileUtils;
import com.lorrelix.pay.sdk.library.utils.HttpDownloader;

/**
 * 加载图片的工具类
 */
public class ImageLoadUtil {
    /**
     * 显示图片的方法
     */
    public static void loadImage(final ImageView imageView, final String imageUrl, final ImageLoadCallback callback) {
        // An empty URL returns at once, so neither the view nor the callback is touched.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        BitmapDownloadTask.BitmapCallback bitmapCallback = new BitmapDownloadTask.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap, String fileName) {
                // Runs on the main thread from onPostExecute, after the background decode.
                if (imageView == null || bitmap == null) return;
                imageView.setImageBitmap(bitmap);
                if (callback != null) {
                    callback.onComplete(fileName);
                }
            }
        };

        BitmapDownloadTask task = new BitmapDownloadTask(bitmapCallback);
        // execute must be called on the main thread and uses AsyncTask's default serial executor,
        // so several loads download one after another.
        task.execute(imageUrl);//传入图片url
    }

    /**
     * 带降级处理的图片加载
     * 图片url为空时，尝试加载本地已缓存的图片
     */
    public static void loadImageWithFallback(final ImageView imageView, String imageUrl, final String defaultPic, final ImageLoadCallback imageLoadCallback) {
        // Every path with a non-empty URL ends in loadImage, so only an empty URL reaches the
        // cache checks below.
        if (!TextUtils.isEmpty(defaultPic) || TextUtils.isEmpty(imageUrl)) {
            if (TextUtils.isEmpty(imageUrl)) {
                // 图片url为空
                final HttpDownloader downloader = new HttpDownloader();
                // For an empty URL, buildCacheName returns that same empty value. The loadImage
                // calls in this branch also get the empty URL and return at once, so only the
                // defaultPic path can show an image here.
                final String cacheName = BitmapDownloadTask.buildCacheName(downloader, imageUrl);
                FileUtils fileUtils = new FileUtils();
                if (fileUtils.exists(cacheName, BitmapDownloadTask.CACHE_DIR)) {
                    // 本地动态广告素材已经存在
                    loadImage(imageView, imageUrl, imageLoadCallback);
                } else if (!TextUtils.isEmpty(defaultPic) && fileUtils.exists(defaultPic, BitmapDownloadTask.CACHE_DIR)) {
                    // 尝试用已有的缓存图片替代
                    Bitmap bitmap = downloader.getBitmap(BitmapDownloadTask.CACHE_DIR, defaultPic);
                    // defaultPic was decoded synchronously on the calling thread from AdCache, and
                    // on success it is reported as the file name.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        if (imageLoadCallback != null) {
                            imageLoadCallback.onComplete(defaultPic);
                        }
                    } else {
                        loadImage(imageView, imageUrl, imageLoadCallback);
                    }
                } else {
                    loadImage(imageView, imageUrl, imageLoadCallback);
                }
            } else {
                loadImage(imageView, imageUrl, imageLoadCallback);
            }
        } else {
            loadImage(imageView, imageUrl, imageLoadCallback);
        }
    }

    /**
     * Receives the cache file name of the image that was shown.
     */
    public interface ImageLoadCallback {
        void onComplete(String fileName);
    }
}
