/*
 * Contract each payment channel implements. It covers an integer sdk type used as the registry
 * key, two init paths, pay and errorHandle reporting to an SdkPayListener, forwarding of lifecycle
 * calls, and flags for working without init (onlyLocal) and for support.
 */
package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.abc.def.ghi.ISelectPayWay;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;

public interface ISdkProcessor {

    int getSdkType();

    void setSdkType(int type);

    boolean isInitialized();

    boolean init(Application application);

    boolean init(Activity activity, AppSdkConfig sdkConfig, boolean isFirst);

    /**
     * Results reach the caller only through listener.onResult, which may run later from an SDK
     * callback or an activity result.
     */
    void pay(Activity activity, OrderCreateRspMsg orderInfo, SdkPayListener listener);

    void errorHandle(int code, SdkPayListener listener, String message);

    void onPause(Context context);

    void onResume(Context context);

    void onDestroy(Context context);

    void setPayWay(ISelectPayWay.PayWay wayModel);

    boolean onlyLocal();

    ISelectPayWay.PayWay getPayWay();

    boolean isSupported();

}
