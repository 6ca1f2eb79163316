/*
 * Receives fetchUnixTime's outcome: a success flag and the stamp, which is 0 on failure.
 */
package com.lorrelix.pay.sdk.publish.api;

public interface UnixTimeCallback {

    void unixTime(boolean success, int stamp);

}
