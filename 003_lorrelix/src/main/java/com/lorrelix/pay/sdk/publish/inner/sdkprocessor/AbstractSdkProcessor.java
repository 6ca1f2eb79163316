/*
 * Base implementation of ISdkProcessor that holds the sdk type, the chosen pay way and an
 * initialized flag, and gives no-op or default answers for everything else, so subclasses override
 * only what they need. The sdk type starts at the DEFAULT_SDK marker and must be set through
 * setSdkType before getSdkType is read. Until then getSdkType throws, and because init with an
 * Activity logs through getSdkType, it has the same precondition.
 */
package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.abc.def.ghi.ISelectPayWay;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;

public abstract class AbstractSdkProcessor implements ISdkProcessor {

    private int mDefaultSdkType = DEFAULT_SDK;
    private ISelectPayWay.PayWay mPayWay;
    static final int DEFAULT_SDK = -1;
    private boolean initialized;

    @Override
    public boolean onlyLocal() {
        // Defaults to false. Only processors that return true are added to the manager's ready
        // list at registration and kept by clearSdks without an init call.
        return false;
    }

    @Override
    public ISelectPayWay.PayWay getPayWay() {
        return mPayWay;
    }

    @Override
    public void setPayWay(ISelectPayWay.PayWay wayModel) {
        this.mPayWay = wayModel;
    }

    @Override
    public int getSdkType() {
        // A processor whose type was never set is still at -1, so it fails here instead of being
        // registered or logged under -1.
        if (mDefaultSdkType == DEFAULT_SDK) {
            throw new RuntimeException("未设置SDK type!");
        }
        return mDefaultSdkType;
    }

    @Override
    public void setSdkType(int type) {
        mDefaultSdkType = type;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Package-private, so only classes in this package change the flag. It returns the value it
     * was given, which lets an init method end with return setInitialized(...).
     */
    boolean setInitialized(boolean initialized) {
        this.initialized = initialized;
        return initialized;
    }

    @Override
    public boolean init(Application application) {
        return true;
    }

    @Override
    public boolean init(Activity activity, AppSdkConfig sdkConfig, boolean isFirst) {
        Logger.info(getClass().getSimpleName() + " with type:" + getSdkType() + " init succeed!, isFirst:" + isFirst);
        return true;
    }

    @Override
    public void pay(Activity activity, OrderCreateRspMsg orderInfo, SdkPayListener listener) {
        // Nothing to do
    }

    @Override
    public void errorHandle(int code, SdkPayListener listener, String message) {
        // Nothing to do
    }

    @Override
    public void onPause(Context context) {
        // Nothing to do
    }

    @Override
    public void onResume(Context context) {
        // Nothing to do
    }

    @Override
    public void onDestroy(Context context) {
        // Nothing to do
    }

    @Override
    public boolean isSupported() {
        return false;
    }

}
