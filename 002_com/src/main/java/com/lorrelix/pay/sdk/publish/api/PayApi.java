/*
 * Keeps one process-wide PayApi, a BaseApiService whose appVersion and channel are loaded from the
 * Context at construction. init creates that instance once under the class lock, and getInstance
 * falls back to init with PaySdk's static credentials when nothing was initialized.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.content.Context;

import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

/**
 * pay api service
 */
public class PayApi extends BaseApiService<PayApiEndpoint> {

    /**
     * 单例
     */
    private static volatile PayApi instance;

    /**
     * 初始化
     * @param appid 平台给的APP ID
     * @param secret 平台给的密钥
     */
    private PayApi(String appid, String secret, Context context) {
        super(appid, secret, PayApiEndpoint.class);
        loadDeviceConfig(context);
    }

    /**
     * 获取单例对象
     * @return 返回单例对象
     */
    public static PayApi getInstance() {
        if(instance == null) {
            Logger.error("Default not initialized");
            init(PaySdk.appId,PaySdk.apiSecret, PaySdk.appContext);
        }

        // If construction failed inside init, the error was only logged and this returns null.
        return instance;
    }

    /**
     * 单例初始化
     * @param appid 平台给的APP ID
     * @param secret 平台给的密钥
     */
    public static synchronized void init(String appid, String secret, Context context) {
        Logger.debug("appid: "+appid);
        // Once an instance exists, later calls with other credentials change nothing.
        if (instance == null) {
            try {
                instance = new PayApi(appid, secret, context);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
