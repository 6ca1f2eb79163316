/*
 * Shows the image for a URL in an ImageView by trying the memory cache, then the disk cache, then
 * a download, through one process-wide instance. Cache hits set the bitmap directly on the calling
 * thread and never call the listener. A download runs on ImageDownloader's pool; its decoded
 * bitmap goes to the listener, which must display it itself, and is then stored in both caches.
 * Download failures also go only to the listener.
 */
package com.fentenix.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.fentenix.log.Logger2;

import java.io.InputStream;

/**
 * 加载图片并显示到相应的控件.
 */
public class PayDataCleaner {
    final static String TAG = PayDataCleaner.class.getSimpleName();
    /**
     * Created lazily by getInstance and dropped by clearInstance; the caches belong to the
     * instance.
     */
    private static PayDataCleaner instance;
    MemoryCache memoryCache = new MemoryCache();
    // 磁盘缓存对象
    DiskCache diskCache = new DiskCache(memoryCache);
    // 图片下载类
    private ImageDownloader downloader = new ImageDownloader();

    /**
     * 单例模式
     */
    public static synchronized PayDataCleaner getInstance() {
        if (instance == null) {
            instance = new PayDataCleaner();
        }
        return instance;
    }

    private PayDataCleaner() {
    }

    // 显示图片
    public void display(final ImageView view, final String url,
                        final ImageDownloader.ImageListener listener) {
        // 从内存缓存中填充
        if (memoryCache.get(url) != null) {
            view.setImageBitmap(memoryCache.get(url));
            return;
        }
        // 从磁盘缓存填充
        if (diskCache.get(url) != null) {
            // Each diskCache.get decodes the file again and copies the result into memory.
            view.setImageBitmap(diskCache.get(url));
            return;
        }

        // 从网络上下载
        downloader.download(url, new Callback() {
            // 下载成功的回调函数
            @Override
            public void onSuccess(InputStream is) {
                // 从网络获取输入流，然后填充给窗口
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // The listener is told first, on a pool thread, so it must get onto the main
                // thread itself before touching the view.
                listener.onImageLoaded(bitmap, view, url);
                // 加入内存缓存
                memoryCache.put(url, bitmap);
                // 加入磁盘缓存
                diskCache.put(url, bitmap);
                Logger2.debug(TAG, "--icon NetWorkSuccess--");
            }

            // 下载失败的回调函数
            @Override
            public void onFailure() {
                Logger2.debug(TAG, "--icon NetWorkFail--" + url);
                listener.onLoadFailed(view, url, new ImageDownloader.ImageFallback() {
                });
            }
        });
    }

    /**
     * 清除实例
     */
    public void clearInstance() {
        // The next getInstance builds a new instance with an empty memory cache; files already on
        // disk stay and are found again.
        instance = null;
    }


    // 回调接口
    public interface Callback {
        void onSuccess(InputStream is);

        void onFailure();
    }

}
