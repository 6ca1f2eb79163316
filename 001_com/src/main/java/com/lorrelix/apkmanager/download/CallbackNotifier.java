/*
 * Lets a DownloadCall report from a pool thread: every response is handed to the list this
 * notifier was built with, on DownloadManager's main handler.
 */
package com.lorrelix.apkmanager.download;

import android.os.Handler;

import java.util.List;

/**
 * Posts each response to all callbacks on the given handler.
 */
public class CallbackNotifier implements ResponseCallback {
    /**
     * DownloadCall builds this list as a copy at enqueue time, so later addCallback or
     * removeCallback calls do not reach it.
     */
    private final List<ResponseCallback> callbacks;
    private final Handler handler;

    CallbackNotifier(Handler mainHandler, List<ResponseCallback> callbacks) {
        this.handler = mainHandler;
        this.callbacks = callbacks;
    }

    @Override
    public void onResponse(final AppRequest request, final Response2 response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ResponseCallback callback : callbacks) {
                    callback.onResponse(request, response);
                }
            }
        });

    }
}
