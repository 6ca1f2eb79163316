/*
 * Process-wide registry of payment processors, keyed by sdk type. The singleton builds itself on
 * the first getInstance: it registers two WebView processors directly, then loads the other
 * processor classes by name through CommonUtil.reflex and keeps only results that are
 * AbstractSdkProcessor. It tracks mSupportSdks, the type of every registered processor, and
 * mBothSdks, the types ready to use. mBothSdks is filled by local-only processors at registration
 * and by initSdk when an init succeeds. Lifecycle calls and the Application init are passed on to
 * every registered processor.
 */
package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SdkProcessorManager {

    /**
     * Counts initSdk calls whether or not they succeed. Only the first call passes isFirst as
     * true.
     */
    private int initCnt = 0;
    /**
     * A later processor with the same type replaces the earlier one, because put overwrites the
     * key.
     */
    private SparseArray<ISdkProcessor> mProcessors = new SparseArray<>();
    /**
     * add2Both keeps this list free of duplicates for any type other than -1.
     */
    private List<Integer> mBothSdks = new ArrayList<>();
    /**
     * registerProcessor adds to this without checking, so a type registered twice appears twice.
     */
    private List<Integer> mSupportSdks = new ArrayList<>();

    private SdkProcessorManager() {

    }

    public ISdkProcessor getProcessor(int sdkType) {
        if (mProcessors == null) {
            return null;
        }
        return mProcessors.get(sdkType);
    }

    public List<Integer> getBothSdks() {
        // Returns a copy, so callers cannot change the internal list. getSupportSdk, by contrast,
        // hands out the live list.
        return new ArrayList<>(mBothSdks);
    }

    public void clearSdks() {
        // Resets the ready list to the local-only processors, dropping the types added by initSdk.
        // The processors' own initialized flags are left as they are.
        mBothSdks.clear();
        ISdkProcessor processor;
        for (int i = 0, size = mProcessors.size(); i < size; i++) {
            processor = mProcessors.valueAt(i);
            if (processor.onlyLocal()) {
                add2Both(processor);
            }
        }
    }

    public void initSdk(Activity activity, AppSdkConfig config) {
        // A config type with no registered processor is ignored but still counted, so later calls
        // get isFirst false even if the first config matched nothing.
        ISdkProcessor processor = mProcessors.get(config.sdkType);
        if (processor != null && processor.init(activity, config, initCnt == 0)) {
            add2Both(processor);
        }
        initCnt++;
    }

    private void add2Both(ISdkProcessor processor) {
        if (processor == null) {
            return;
        }
        if (processor.getSdkType() != -1) {
            for (int i = 0; i < mBothSdks.size(); i++) {
                // The Integer from the list is unboxed for this comparison, so values are compared
                // rather than references.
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
        // getSdkType is read here, so a processor with no type set throws from inside
        // registration.
        mProcessors.put(processor.getSdkType(), processor);
        if (processor.getSdkType() != -1) {
            mSupportSdks.add(processor.getSdkType());
        }
        if (processor.onlyLocal()) {
            Logger.debug("on local sdk:" + processor.getClass().getSimpleName() + "," + processor.getSdkType());
            add2Both(processor);
        }
    }

    public List<Integer> getSupportSdk() {
        return mSupportSdks;
    }


    // 在这里把所有的 sdk反射引入了
    private static void register(String pkg, String type, int payType) {
        // For example, pkg "com.lorrelix.pay.sdk.publish.inner.sdkprocessor" with type
        // "WxSdkProcessor" becomes
        // "com.lorrelix.pay.sdk.publish.inner.sdkprocessor.WxSdkProcessor".
        pkg += "." + type;
        Object result = null;
        // payType 3 uses the one-argument reflex call. Any other value uses the two-argument
        // overload with payType passed along.
        if (payType == 3) {
            result = CommonUtil.reflex(pkg);
        } else {
            result = CommonUtil.reflex(pkg, payType);
        }

        // A null result, or one that is not an AbstractSdkProcessor, is skipped without an error.
        if (result != null && result instanceof AbstractSdkProcessor) {
            // This goes through sInstance, which getInstance assigns before it calls register.
            sInstance.registerProcessor((AbstractSdkProcessor) result);
        }

    }

    public void onPause(Context context) {
        for (int i = 0, size = mProcessors.size(); i < size; i++) {
            mProcessors.valueAt(i).onPause(context);
        }
    }

    public void onResume(Context context) {
        for (int i = 0, size = mProcessors.size(); i < size; i++) {
            mProcessors.valueAt(i).onResume(context);
        }
    }

    public void onDestroy(Context context) {
        for (int i = 0, size = mProcessors.size(); i < size; i++) {
            mProcessors.valueAt(i).onDestroy(context);
        }
    }

    /**
     * The return values are ignored. WxSdkProcessor marks itself initialized in this call.
     */
    public void init(Application application) {
        for (int i = 0, size = mProcessors.size(); i < size; i++) {
            mProcessors.valueAt(i).init(application);
        }
    }

    /**
     * volatile so that the double-checked locking in getInstance reads a fully published
     * reference.
     */
    private static volatile SdkProcessorManager sInstance;

    public static SdkProcessorManager getInstance() {
        if (sInstance == null) {
            synchronized (SdkProcessorManager.class) {
                if (sInstance == null) {
                    // Assigned before the registrations below, because register reaches the
                    // instance through sInstance.
                    sInstance = new SdkProcessorManager();
                    // 绑定本地支付方式
                    sInstance.registerProcessor(new WebViewSdkProcessor(3));
                    sInstance.registerProcessor(new WebViewSdkProcessor(19));
                    Logger.error(WebViewSdkProcessor.class.getName());
                    String pkg = sInstance.getClass().getPackage().getName();
                    register(pkg, "ZPaySdkProcessor", 3);
                    register(pkg, "HPaySdkProcessor", 3);
                    register(pkg, "FenteNixSdkProcessor", 4);
                    register(pkg, "FenteNixSdkProcessor", 10);
                    register(pkg, "FenteNixSdkProcessor", 14);
                    register(pkg, "FenteNixSdkProcessor", 12);
                    register(pkg, "FenteNixSdkProcessor", 13);
                    register(pkg, "FenteNixSdkProcessor", 11);
                    register(pkg, "MPayProcessor", 3);
                    register(pkg, "BazaarSdkProcessor", 3);
                    register(pkg, "GooglePaySdkProcessor", 3);
                    register(pkg, "GoogleSignSdkProcessor", 2000);
                    register(pkg, "WxSdkProcessor", 3);
                }
            }
        }
        return sInstance;
    }

}
