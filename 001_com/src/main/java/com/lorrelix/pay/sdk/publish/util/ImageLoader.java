/*
 * Loads an image from a URL into an ImageView by starting an ImageDownloadTask whose callback sets
 * the bitmap.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

public class ImageLoader {
    public static void load(final ImageView view, String url) {
        // A null or empty URL starts no task.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageDownloadTask.BitmapCallback callback = new ImageDownloadTask.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (view == null) {
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                // Runs from onPostExecute, so the view is updated on the main thread.
                view.setImageBitmap(bitmap);
            }
        };

        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(callback);
        imageDownloadTask.execute(url);
    }
}
