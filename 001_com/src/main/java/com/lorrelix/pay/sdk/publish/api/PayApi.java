/*
 * Holds one lazily built PayApi bound to ServiceType. init creates it under the class lock and
 * does nothing once it exists. switchService builds it from the PaySdkFacade credentials, with no
 * Context, if init has not run.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.content.Context;

import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;

public class PayApi extends BaseApi<ServiceType> {
    /**
     * volatile so that the unlocked null check in switchService sees a fully built instance.
     */
    private static volatile PayApi instance;

    private PayApi(String appId, String secret, Context context) {
        super(appId, secret, ServiceType.class);
        initConfig(context);
    }

    public static PayApi switchService() {
        if (null == instance) {
            init(PaySdkFacade.appId,
                    PaySdkFacade.apiSecret,
                    null);
        }
        return instance;
    }

    public synchronized static void init(String appId, String secret, Context context) {
        if (null == instance) {
            try {
                instance = new PayApi(appId, secret, context);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
