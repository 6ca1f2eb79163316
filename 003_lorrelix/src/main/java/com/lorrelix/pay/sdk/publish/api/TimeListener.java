package com.lorrelix.pay.sdk.publish.api;

/**
 * Callback for the server-time request; TimeCallback splits it into success and failure.
 */
public interface TimeListener {

    /**
     * 时间结果
     *
     * @param result <li>true 获取时间成功<li>false 获取时间失败
     * @param time   服务器返回的时间
     */
    void onTimeResult(boolean result, int time);
}
