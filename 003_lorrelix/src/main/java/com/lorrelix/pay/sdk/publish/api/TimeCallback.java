/*
 * Splits the boolean TimeListener result into onSuccess with the time, or onFailure with code 1001
 * and a fixed message. onFailure does nothing unless a subclass overrides it.
 */
package com.lorrelix.pay.sdk.publish.api;

public abstract class TimeCallback implements TimeListener {

    @Override
    public final void onTimeResult(boolean success, int time) {
        if (success) {
            onSuccess(time);
        } else {
            onFailure(1001, "get time fail");
        }
    }

    public abstract void onSuccess(int time);

    public void onFailure(int errCode, String errMsg) {
    }
}
