/*
 * Runs HTTP GET downloads on a shared pool of five threads and reports each outcome through
 * PayDataCleaner.Callback, on the worker thread. download only queues a DownloadTask and returns
 * at once. onSuccess receives the live response stream and must read it before returning, because
 * the connection is disconnected straight after the callback. The two listener interfaces are only
 * declared here; PayDataCleaner uses them.
 */
package com.fentenix.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloader {
    /**
     * At most five downloads run at once; further tasks wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);


    //下载图片,通过回调函数来返回结果
    public void download(String url, PayDataCleaner.Callback callback) {
        executor.execute(new DownloadTask(url, callback));
    }

    //下载任务,是一个线程类
    class DownloadTask implements Runnable {
        private String url;
        private PayDataCleaner.Callback callback;
        public DownloadTask(String url, PayDataCleaner.Callback callback) {
            this.url = url;
            this.callback = callback;
        }
        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                // Only status 200 counts as success; any other code, including other 2xx codes,
                // goes to onFailure.
                if (conn.getResponseCode() == 200) {
                    InputStream is = conn.getInputStream();
                    callback.onSuccess(is);
                } else {
                    callback.onFailure();
                }
            } catch (Exception e) {
                // Any exception lands here, including one thrown from inside callback.onSuccess,
                // so a callback can see onFailure after its onSuccess has started.
                callback.onFailure();
            } finally {
                if (conn != null) {
                    // Disconnecting in finally runs on every path, which closes the stream handed
                    // to onSuccess.
                    conn.disconnect();
                }
            }
        }
    }

    //定义失败时显示的图片类型,待扩展
    public interface ImageFallback {

    }

    //回调接口
    public interface ImageListener {

        // 图片下载完毕
        public void onImageLoaded(Bitmap bmp, ImageView view, String url);

        //图片下载失败
        public void onLoadFailed(ImageView view, String url, ImageFallback fallback);
    }

}
