/*
 * Keeps bitmaps keyed by URL in an LruCache limited to one eighth of the VM's maximum heap,
 * counted in bytes, evicting the least recently used first.
 */
package com.fentenix.image;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCache {
    private LruCache<String, Bitmap> cache;
    public MemoryCache() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        //定义缓存Key和Value的类型,Value是对应类型的对象,而不是字节码
        cache = new LruCache<String, Bitmap>(maxSize) {
            //编写如何计算缓存Value里面对象的大小
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each entry's cost is its pixel memory: a 100x100 ARGB_8888 bitmap has 400 row
                // bytes, so it costs 400 × 100 = 40000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }
    public Bitmap get(String url) {
        return cache.get(url);
    }
    public boolean isCached(String url) {
        // The lookup also marks the entry as recently used.
        return cache.get(url) != null;
    }
    public void put(String url, Bitmap bitmap) {
        cache.put(url,bitmap);
    }
}
