/*
 * Receives one payment outcome: overall code, mapped code, raw SDK code and message.
 */
package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

public interface SdkPayListener {
    void onResult(int errCode, int zinErrCode, int sdkErrCode, String msg);
}
