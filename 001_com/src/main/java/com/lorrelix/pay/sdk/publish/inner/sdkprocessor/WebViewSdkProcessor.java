/*
 * Pays through a web page: pay reads a URL from the order's sdk info, opens WebPayActivity for a
 * result and registers itself with PaySdkFacade to receive it. onActivityResult turns the returned
 * error code into a listener call and then unregisters. Only one payment is tracked at a time,
 * since the listener and request code are single fields overwritten by each pay.
 */
package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrelix.pay.sdk.library.WebPayActivity;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.inner.ActivityResultListener;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;

import java.util.Random;

/**
 * h5支付SDK处理器
 *
 */
public class WebViewSdkProcessor extends AbstractSdkProcessor implements ActivityResultListener {

    private int mRequestCode;
    private SdkPayListener mPayListener;

    /**
     * Needs no config, so it is marked initialized at construction.
     */
    WebViewSdkProcessor(int sdkType) {
        setSdkType(sdkType);
        setInitialized(true);
    }

    @Override
    public boolean onlyLocal() {
        return true;
    }

    @Override
    public void pay(Activity activity, OrderCreateRspMsg rspMsg, SdkPayListener payListener) {
        if (rspMsg == null || rspMsg.sdkInfo == null) {
            payListener.onResult(-1, 1004, -1, "Response params is empty.");
            return;
        }

        String payUrl = rspMsg.sdkInfo.get("extra_pay_url");

        if (TextUtils.isEmpty(payUrl)) {
            payListener.onResult(-1, 1004, -1, "Failed to find valid payment URL.");
            return;
        }

        mPayListener = payListener;

        // Random code in 1000 to 1099, e.g. nextInt returning 42 gives 1042; onActivityResult
        // answers only to this value.
        mRequestCode = new Random().nextInt(100) + 1000;


        Intent payIntent = new Intent(activity, WebPayActivity.class);
        payIntent.putExtra("extra_pay_url", payUrl);
        // Type 3 passes js_bind_object_key as the extra_js_bind value; every other type passes
        // AndroidFunction.
        payIntent.putExtra("extra_js_bind", getSdkType() == 3 ? "js_bind_object_key" : "AndroidFunction");

        Logger.error(payUrl);

        activity.startActivityForResult(payIntent, mRequestCode);

        PaySdkFacade.setActivityResultListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that are not RESULT_OK, or carry another request code, are ignored and leave
        // this processor registered.
        if (requestCode == mRequestCode && resultCode == Activity.RESULT_OK) {

            String msg = data.getStringExtra("result_msg");

            // A missing error_code extra counts as 0, so it is reported as success.
            int errorCode = data.getIntExtra("error_code", 0);

            if (errorCode == 0) {
                Logger.debug("dx success");
                mPayListener.onResult(0, -1, -1, "success");
            } else {
                Logger.error("dx fail. code %d msg %s", errorCode, msg);
                WebViewSdkProcessor.this.errorHandle(errorCode, mPayListener, msg);
            }

            PaySdkFacade.setActivityResultListener(null);
        }
    }

    @Override
    public void errorHandle(int errCode, SdkPayListener listener, String message) {

        // Only -2 is told apart, as user cancel; every other code becomes -1 with mapped code 1003
        // and the raw code is not passed on.
        switch (errCode) {
            case -2: {
                listener.onResult(-2, -1, -1, "用户取消");
                break;
            }
            default: {
                listener.onResult(-1, 1003, -1, "支付失败");
                break;
            }
        }
    }
}
