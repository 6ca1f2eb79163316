/*
 * Singleton registry of payment processors keyed by sdk type. getInstance builds it once,
 * registering two web view processors directly and the rest by class name through reflection. It
 * keeps two type lists: every registered type for getSupportSdk, and mBothSdks, which holds
 * local-only types plus types whose init succeeded through initSdk. Lifecycle and Application init
 * calls are forwarded to every registered processor.
 */
package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SdkProcessorManager {

    /**
     * A later registration under the same type replaces the earlier processor in this map.
     */
    private SparseArray<ISdkProcessor> mProcessors = new SparseArray();
    private List<Integer> mBothSdks;
    private List<Integer> mSupportSdks;
    private static volatile SdkProcessorManager sInstance;

    private SdkProcessorManager() {
        mBothSdks = new ArrayList<>();
        mSupportSdks = new ArrayList<>();
    }

    public ISdkProcessor getProcessor(int type) {
        if (mProcessors == null) {
            return null;
        }
        return mProcessors.get(type);
    }

    public List<Integer> getBothSdks() {
        // Returns a copy, so callers cannot change the internal list.
        return new ArrayList<>(mBothSdks);
    }

    /**
     * Drops every type added through initSdk and keeps only the local-only ones, so sdks must be
     * initialised again to reappear.
     */
    public void clearSdks() {

        mBothSdks.clear();

        int len = mProcessors.size();
        for (int i = 0; i < len; i++) {
            ISdkProcessor processor = mProcessors.valueAt(i);
            if (processor.onlyLocal()) {
                add2Both(processor);
            }
        }
    }

    public void initSdk(Activity activity, AppSdkConfig config) {
        // A type with no registered processor is ignored, and a failed init leaves the lists
        // unchanged.
        ISdkProcessor processor = mProcessors.get(config.sdkType);
        if (processor != null) {
            if (processor.init(activity, config)) {
                add2Both(processor);
            }
        }
    }

    private void add2Both(ISdkProcessor processor) {

        if (processor == null) {
            return;
        }

        // mBothSdks.get(i) is unboxed for the comparison, so types match by value; the duplicate
        // check is skipped for DEFAULT_SDK.
        if (processor.getSdkType() != AbstractSdkProcessor.DEFAULT_SDK) {
            for (int i = 0; i < mBothSdks.size(); i++) {
                if (mBothSdks.get(i) == processor.getSdkType()) {
                    return;
                }
            }
        }

        mBothSdks.add(processor.getSdkType());
    }


    private void registerProcessor(ISdkProcessor processor) {

        if (processor == null) {
            return;
        }

        mProcessors.put(processor.getSdkType(), processor);

        // No duplicate check here, so a type registered twice appears twice in mSupportSdks.
        if (processor.getSdkType() != AbstractSdkProcessor.DEFAULT_SDK) {
            mSupportSdks.add(processor.getSdkType());
        }

        if (processor.onlyLocal()) {
            Logger.debug("on local sdk:" + processor.getClass()
                    .getSimpleName() + "," + processor.getSdkType());
            add2Both(processor);
        }
    }

    public static SdkProcessorManager getInstance() {
        if (sInstance == null) {
            // Double-checked locking on the volatile field; the static register calls below use
            // sInstance, so they must run after it is assigned.
            synchronized (SdkProcessorManager.class) {
                if (sInstance == null) {
                    sInstance = new SdkProcessorManager();
                    //本地化支付
                    sInstance.registerProcessor(new WebViewSdkProcessor(3));

                    sInstance.registerProcessor(new WebViewSdkProcessor(19));

                    Logger.error(WebViewSdkProcessor.class.getName());

                    // 获取Processor包名
                    String packageName = sInstance.getClass().getPackage().getName();

                    // 按类名通过反射按需注册
                    register(packageName, "ZPaySdkProcessor", 3);

                    register(packageName, "HPaySdkProcessor", 3);

                    // FenteNixSdkProcessor is created once per type, giving six separate instances
                    // under keys 4, 10, 14, 12, 13 and 11.
                    register(packageName, "FenteNixSdkProcessor", 4);

                    register(packageName, "FenteNixSdkProcessor", 10);

                    register(packageName, "FenteNixSdkProcessor", 14);

                    register(packageName, "FenteNixSdkProcessor", 12);

                    register(packageName, "FenteNixSdkProcessor", 13);

                    register(packageName, "FenteNixSdkProcessor", 11);

                    register(packageName, "MPayProcessor", 3);

                    register(packageName, "BazaarSdkProcessor", 3);

                    register(packageName, "GooglePaySdkProcessor", 3);

                    register(packageName, "WxSdkProcessor", 3);

                }
            }
        }
        return sInstance;
    }

    public List<Integer> getSupportSdk() {
        return mSupportSdks;
    }

    /**
     * Type 3 means the no-argument constructor, so the processor's own getSdkType decides its key
     * (ZPaySdkProcessor returns 6); any other type goes to a one-argument constructor, e.g. type
     * 10 builds new FenteNixSdkProcessor(10) registered under 10.
     */
    private static void register(String packageName, String processorName, int sdkType) {
        String className = packageName + "." + processorName;
        Object object;
        if (sdkType == 3) {
            object = CommonUtils.createInstance(className, new Object[0]);
        } else {
            object = CommonUtils.createInstance(className, new Object[]{sdkType});
        }
        if (object != null && object instanceof AbstractSdkProcessor) {
            sInstance.registerProcessor((AbstractSdkProcessor) object);
        }
    }

    public void onPause(Context context, boolean globalLifecycle) {
        int len = mProcessors.size();
        // SparseArray keeps keys sorted, so processors are called in ascending type order.
        for (int i = 0; i < len; i++) {
            ISdkProcessor processor = mProcessors.valueAt(i);
            processor.onPause(context, globalLifecycle);
        }
    }

    public void onResume(Context context, boolean globalLifecycle) {
        int len = mProcessors.size();
        for (int i = 0; i < len; i++) {
            ISdkProcessor processor = mProcessors.valueAt(i);
            processor.onResume(context, globalLifecycle);
        }
    }

    public void onDestroy(Context context, boolean globalLifecycle) {
        int len = mProcessors.size();
        for (int i = 0; i < len; i++) {
            ISdkProcessor processor = mProcessors.valueAt(i);
            processor.onDestroy(context, globalLifecycle);
        }
    }

    public void init(Application application) {

        int len = mProcessors.size();
        for (int i = 0; i < len; i++) {
            ISdkProcessor processor = mProcessors.valueAt(i);
            // The boolean result of each init is ignored here.
            processor.init(application);
        }
    }
}
