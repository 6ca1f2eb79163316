/*
 * Single-method listener that receives a numeric result code and a text payload.
 */
package com.lorrelix.pay.sdk.publish.callback;

public interface ResultCallback {

    void onResult(int resultCode, String content);

}
