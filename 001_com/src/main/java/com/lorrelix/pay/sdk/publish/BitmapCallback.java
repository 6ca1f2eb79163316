package com.lorrelix.pay.sdk.publish;

import android.graphics.Bitmap;

/**
 * 闪屏图片加载完成 (失败时为 null).
 */
interface BitmapCallback {
    void onBitmapLoaded(Bitmap bmp);
}
