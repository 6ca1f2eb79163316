/*
 * Holds one process-wide client that BaseApi builds around ApiService2 and SdkConfig.BASE_URL.
 * init creates it once under a lock. swapServices creates it lazily with PaySdk's app id and
 * secret and a null context. If construction throws, the error is logged and instance stays null,
 * so swapServices can return null.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.publish.SdkConfig;
import android.content.Context;

import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

public class ApiClient extends BaseApi<ApiService2> {

    private static volatile ApiClient instance;

    private ApiClient(String appId, String apiSecret, Context context) {
        super(appId, apiSecret, ApiService2.class, SdkConfig.BASE_URL);
        initAppInfo(context);
    }

    public static ApiClient swapServices() {
        if (instance == null) {
            init(PaySdk.getAppId(), PaySdk.apiSecret, null);
        }
        return instance;
    }

    /**
     * Being synchronized together with the volatile field means concurrent first calls create at
     * most one instance, and later calls with different arguments are ignored.
     */
    public static synchronized void init(String appId, String apiSecret, Context context) {
        if (instance == null) {
            try {
                instance = new ApiClient(appId, apiSecret, context);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

}
