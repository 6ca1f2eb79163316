/*
 * Callbacks for start, finish and error, each given a single message string.
 */
package com.lorrelix.apkmanager.download;

public interface EventListener {

    /**
     * 开始
     */
    void onStart(String errorMessage);

    /**
     * 完成
     */
    void onFinish(String errorMessage);

    /**
     * 出错
     */
    void onError(String errorMessage);

}
