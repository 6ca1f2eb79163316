/*
 * Base for payment processors that stores the sdk type, the chosen pay way and an initialized
 * flag, and supplies defaults for the rest of ISdkProcessor. Lifecycle hooks, pay and errorHandle
 * do nothing, onlyLocal and isSupported return false, and both init methods return true.
 * Subclasses set the type in their constructor and report setup through setInitialized.
 */
package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.abc.def.ghi.ISelectPayWay;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;

/**
 * 支付SDK公共实现接口
 *
 */
public abstract class AbstractSdkProcessor implements ISdkProcessor {

    /**
     * Sentinel meaning no type has been set; getSdkType refuses to return it.
     */
    static final int DEFAULT_SDK = -1;
    private int mDefaultSdkType = DEFAULT_SDK;
    private boolean initialized;
    private ISelectPayWay.PayWay mPayWay;

    /**
     * 默认选择支付方式
     */

    @Override
    public ISelectPayWay.PayWay getPayWay() {
        return mPayWay;
    }

    @Override
    public void setPayWay(ISelectPayWay.PayWay payWay) {
        mPayWay = payWay;
    }

    @Override
    public int getSdkType() {
        // Throws instead of returning -1, so any call before setSdkType fails at once;
        // init(Activity, AppSdkConfig) reaches this through its log line.
        if (mDefaultSdkType == DEFAULT_SDK) {
            throw new RuntimeException("未设置SDK type!");
        }
        return mDefaultSdkType;
    }

    @Override
    public void setSdkType(int sdkType) {
        mDefaultSdkType = sdkType;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean init(Application application) {
        return true;
    }

    @Override
    public boolean init(Activity activity, AppSdkConfig config) {
        Logger.info(getClass()
                .getSimpleName() + " with type:" + getSdkType() + " init succeed!");
        return true;
    }

    /**
     * Returns its argument so an init override can end with return setInitialized(ok).
     */
    boolean setInitialized(boolean init) {
        this.initialized = init;
        return init;
    }

    @Override
    public boolean onlyLocal() {
        return false;
    }

    @Override
    public void pay(Activity activity, OrderCreateRspMsg rspMsg, SdkPayListener listener) {

    }

    @Override
    public void errorHandle(int errCode, SdkPayListener listener, String msg) {

    }

    /**
     * 业务调用Sdk默认实现
     *
     * @param context
     */

    @Override
    public void onPause(Context context, boolean globalLifecycle) {

    }

    @Override
    public void onResume(Context context, boolean globalLifecycle) {

    }

    @Override
    public void onDestroy(Context context, boolean globalLifecycle) {

    }

    @Override
    public boolean isSupported() {
        return false;
    }

}
