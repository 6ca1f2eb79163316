package com.lorrelix.apkmanager.download;

/**
 * One request ready to run through the interceptor chain.
 */
public interface Call {
    int getAction();

    Request getRequest();

    void enqueue(ResponseCallback callback);

    void execute();

    interface Factory {
        Call newCall(Request request);
    }
}
