/*
 * Copies an InputStream to a file on an AsyncTask worker thread, then on the main thread hands the
 * file path, or null on failure, to a DownloadCallback along with the type tag given at
 * construction.
 */
package com.lorrelix.pay.sdk.library;

import android.os.AsyncTask;

import com.lorrelix.pay.sdk.library.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class DownloadTask extends AsyncTask<InputStream, Void, String> {

    private DownloadCallback callback;
    private String filePath;
    private int callbackType;

    DownloadTask(String path, int type, DownloadCallback callback) {
        filePath = path;
        callbackType = type;
        this.callback = callback;
    }

    protected String writeToFile(InputStream... params) {
        // When the callback asks to skip, the stored path is reported as a success without reading
        // the stream or touching the file.
        if(callback != null && callback.shouldSkipDownload()){
            return filePath;
        }
        InputStream input = params[0];
        byte[] buffer = new byte[2048];
        int len;
        FileOutputStream output = null;
        try {
            // Only params[0] is read, and an existing file at the path is overwritten. Each write
            // is at most 2048 bytes: for example 2048, 2048 and 904 for a 5000-byte stream when
            // every read fills the buffer.
            output = new FileOutputStream(new File(filePath));
            while ((len = input.read(buffer)) != -1) {
                //合并写入字节
                output.write(buffer, 0, len);
            }
            output.flush();
            return filePath;
        } catch (IOException e) {
            Logger.error(e);
            // Any IOException, including failure to open the file, yields a null path for the
            // callback.
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                Logger.error(e);
            }
        }
    }

    protected void notifyResult(String filePath) {
        if (callback != null) {
            callback.onResult(filePath, callbackType);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        notifyResult(result);
    }

    @Override
    protected String doInBackground(InputStream... params) {
        return writeToFile(params);
    }
}
