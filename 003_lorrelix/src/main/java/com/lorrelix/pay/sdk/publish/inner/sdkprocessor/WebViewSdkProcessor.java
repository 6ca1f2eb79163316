/*
 * Local-only payment channel that opens a payment URL taken from the order's sdkInfo in
 * WebPayActivity and turns that activity's result into a listener callback. It is marked
 * initialized in its constructor and reports onlyLocal, so the manager lists it as ready without a
 * server init. pay stores the listener and a request code, starts the activity and registers
 * itself with PaySdk as the receiver of activity results. onActivityResult matches the request
 * code, reports the outcome and unregisters.
 */
package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrelix.pay.sdk.library.WebPayActivity;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.inner.ActivityResultListener;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

import java.util.Random;

public class WebViewSdkProcessor extends AbstractSdkProcessor implements ActivityResultListener {

    /**
     * Set by each pay call. Results carrying any other request code are ignored.
     */
    private int mRequestCode;
    /**
     * Holds the listener from the most recent pay, so a second pay before the first returns
     * replaces it.
     */
    private SdkPayListener mPayListener;

    WebViewSdkProcessor(int sdkType) {
        setSdkType(sdkType);
        setInitialized(true);
    }

    @Override
    public boolean onlyLocal() {
        return true;
    }

    @Override
    public boolean init(Activity activity, AppSdkConfig sdkConfig, boolean isFirst) {
        super.init(activity, sdkConfig, isFirst);
        // On every init after the first, this clears whatever activity-result listener PaySdk
        // holds.
        if (!isFirst) {
            PaySdk.setActivityResultListener(null);
        }
        return true;
    }

    @Override
    public void pay(Activity activity, OrderCreateRspMsg orderInfo, SdkPayListener listener) {
        // A missing order or sdkInfo is reported at once with error 1004, and no activity is
        // started.
        if (orderInfo == null || orderInfo.sdkInfo == null) {
            listener.onResult(-1, 1004, -1, "Response params is empty.");
            return;
        }
        Context context = activity.getApplicationContext();
        String param = orderInfo.sdkInfo.get("extra_pay_url");
        if (TextUtils.isEmpty(param)) {
            listener.onResult(-1, 1004, -1, "Failed to find valid payment URL.");
            return;
        }
        // pay on loading web pay url.
        mPayListener = listener;
        Random random = new Random();
        // nextInt(100) gives 0 to 99, so the code falls in 1000 to 1099. For example, 42 gives
        // 1042.
        mRequestCode = random.nextInt(100) + 1000;
        Intent intent = new Intent(context, WebPayActivity.class);
        intent.putExtra("extra_pay_url", param);
        // Type 3 uses js_bind_object_key. Type 19, and any other type, uses AndroidFunction.
        intent.putExtra("extra_js_bind", getSdkType() == 3
                ? "js_bind_object_key" : "AndroidFunction");
        activity.startActivityForResult(intent, mRequestCode);
        PaySdk.setActivityResultListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mRequestCode) {
            // A result other than RESULT_OK makes no listener call and leaves this processor
            // registered with PaySdk.
            if (resultCode == Activity.RESULT_OK) {
                String msg = data.getStringExtra("result_msg");
                // An absent error_code counts as 0, which means success.
                int code = data.getIntExtra("error_code", 0);
                if (code == 0) {
                    Logger.debug("dx success");
                    mPayListener.onResult(0, -1, -1, "success");
                } else {
                    Logger.error("dx fail. code %d msg %s", code, msg);
                    errorHandle(code, mPayListener, msg);
                }
                PaySdk.setActivityResultListener(null);
            }
        }
    }

    @Override
    public void errorHandle(int code, SdkPayListener listener, String message) {
        // -2 is reported as a user cancel. Every other code becomes the generic failure (-1,
        // 1003).
        switch (code) {
            case -2:
                listener.onResult(-2, -1, -1, "用户取消");
                break;
            default:
                // 简单处理异常
                listener.onResult(-1, 1003, -1, "支付失败");
        }
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        // Unregisters on destroy so PaySdk keeps no reference to this processor.
        PaySdk.setActivityResultListener(null);
    }
}
