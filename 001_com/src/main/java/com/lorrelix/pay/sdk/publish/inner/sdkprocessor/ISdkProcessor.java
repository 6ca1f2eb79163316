package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.abc.def.ghi.ISelectPayWay;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;

/**
 * Contract for one payment channel. The manager keys processors by getSdkType, so each registered
 * instance needs its own type.
 */
public interface ISdkProcessor {

    int getSdkType();

    void setSdkType(int sdkType);

    boolean isInitialized();

    /**
     * 初始化方法
     *
     * @param application
     * @return
     */
    boolean init(Application application);

    /**
     * Returns whether setup succeeded. Only on true does SdkProcessorManager.initSdk add the type
     * to the available list.
     */
    boolean init(Activity activity, AppSdkConfig config);

    /**
     * 支付方法
     *
     * @param activity
     * @param rspMsg
     * @param listener
     */
    void pay(Activity activity, OrderCreateRspMsg rspMsg, SdkPayListener listener);

    /**
     * 支付异常处理
     *
     * @param errCode 错误码
     * @param listener
     * @param msg
     */
    void errorHandle(int errCode, SdkPayListener listener, String msg);

    /**
     * paysdk生命周期方法
     *
     * @param context
     * @param globalLifecycle
     */
    void onPause(Context context, boolean globalLifecycle);

    /**
     * paysdk生命周期方法
     *
     * @param context
     * @param globalLifecycle
     */
    void onResume(Context context, boolean globalLifecycle);

    /**
     * paysdk生命周期方法
     *
     * @param context
     * @param globalLifecycle
     */
    void onDestroy(Context context, boolean globalLifecycle);

    /**
     * 设置默认支付方式
     *
     * @param payWay
     */
    void setPayWay(ISelectPayWay.PayWay payWay);

    /**
     * 是否只支持本地化sdk
     *
     * @return 仅支持本地化sdk返回true
     */
    boolean onlyLocal();

    /**
     * 获取默认支付方式
     *
     * @return
     */
    ISelectPayWay.PayWay getPayWay();

    boolean isSupported();
}
