/*
 * Stores bitmaps as PNG files in a fixed directory on external storage, naming each file by the
 * MD5 hex of its URL so that any URL becomes a fixed-length file name. get decodes a stored file
 * and also copies the bitmap into the shared MemoryCache, so later lookups skip the disk. put
 * writes the file but leaves memory alone. Both methods catch their exceptions, so a missing or
 * unreadable file gives null.
 */
package com.fentenix.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DiskCache {
    private static final String TAG = DiskCache.class.getSimpleName();

    private MemoryCache memoryCache;

    private String cacheDir;

    public DiskCache(MemoryCache memoryCache) {
        this.memoryCache = memoryCache;
        // The path is fixed when the object is built; the directory itself is only created by put.
        cacheDir = Environment.getExternalStorageDirectory() + "/.payvendor/payvendor_icon";
    }

    public Bitmap get(String url) {

        Bitmap result = null;
        try {

            String fileName = Md5Util.md5(url);
            File file = new File(cacheDir, fileName);

            if (file.exists()) {
                // 转换为Bitmap对象
                result = BitmapFactory.decodeFile(file.getAbsolutePath());
                // A disk hit is promoted into memory here, which is why PayDataCleaner checks
                // memory before disk.
                memoryCache.put(url, result);
            }

        } catch (Exception e) {
        }

        return result;
    }

    public void put(String url, Bitmap bitmap) {

        OutputStream os = null;
        try {

            String fileName = Md5Util.md5(url);
            File file = new File(cacheDir, fileName);
            File parent = file.getParentFile();
            // The directory tree is created on first write; a failed mkdirs shows up as an
            // exception from FileOutputStream, caught below.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            os = new FileOutputStream(file);
            // 保存为PNG格式
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle even when compress throws.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
