/*
 * Downloads one image URL on an AsyncTask worker into the AdCache directory and hands the decoded
 * Bitmap to a callback on the main thread. The cache file name is the first half of the URL's MD5
 * hex, an underscore, and the name HttpDownloader extracts from the URL.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lorrelix.pay.sdk.library.utils.HttpDownloader;

class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    private static final String CACHE_DIR = "AdCache";
    private BitmapCallback callback;

    ImageDownloadTask(BitmapCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return downloadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        notifyResult(bitmap);
    }

    protected Bitmap downloadBitmap(String[] params) {
        String bitmapUrl = params[0];
        String hashName = CommonUtils.md5(bitmapUrl);
        HttpDownloader httpDownloader = new HttpDownloader();
        String originName = httpDownloader.getFileName(bitmapUrl);
        // MD5 hex is 32 characters, so the prefix is 16.
        String name = hashName.substring(0, hashName.length() / 2) + "_" + originName;
        int result = httpDownloader.downloadFiles(bitmapUrl, CACHE_DIR, name);
        // -1 yields null, 0 or 1 read the saved file back from the cache, and any other code also
        // yields null.
        if (result == -1) {
            return null;
        } else if (result == 0 || result == 1) {
            return httpDownloader.getBitmap(CACHE_DIR, name);
        }
        return null;
    }

    protected void notifyResult(Bitmap bitmap) {
        // A null bitmap never reaches the callback, so the callback only ever sees a loaded image.
        if (callback != null && bitmap != null) {
            callback.onBitmapLoaded(bitmap);
        }
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
