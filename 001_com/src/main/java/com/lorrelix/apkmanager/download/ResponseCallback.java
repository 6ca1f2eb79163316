/*
 * Receives a response; CallbackNotifier relays one response to a list of these.
 */
package com.lorrelix.apkmanager.download;

public interface ResponseCallback {
    void onResponse(AppRequest request, Response2 response);
}
