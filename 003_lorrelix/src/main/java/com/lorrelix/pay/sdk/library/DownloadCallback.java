/*
 * Receives a DownloadTask's outcome and lets it skip writing the file.
 */
package com.lorrelix.pay.sdk.library;

interface DownloadCallback {

    void onResult(String filePath, int callbackType);

    boolean shouldSkipDownload();
}
