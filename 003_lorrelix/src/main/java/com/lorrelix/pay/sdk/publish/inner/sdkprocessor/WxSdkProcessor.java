/*
 * Payment channel that passes a prepared order from the order's sdkInfo to the WeChat Open SDK
 * through IWXAPI and reports the result through an activity result. Its type is fixed at 27 by an
 * override, so setSdkType does not change what it reports. It becomes initialized through the
 * Application init. pay creates and registers an API client with the order's app id, saves that id
 * in shared preferences, sends a PayReq and registers with PaySdkFacade. onActivityResult with
 * request code 10000 then reports the outcome and unregisters.
 */
package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.inner.ActivityResultListener;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;

public class WxSdkProcessor extends AbstractSdkProcessor implements ActivityResultListener {

    private SdkPayListener mPayListener;
    private IWXAPI mApi;

    /**
     * Keys read from orderInfo.sdkInfo. Each one fills a single PayReq field.
     */
    private static final String APPID = "appid";
    private static final String MCH_ID = "mch_id";
    private static final String PREPAY_ID = "prepay_id";
    private static final String PACKAGE = "package";
    private static final String NONCE_STR = "nonce_str";
    private static final String TIMESTAMP = "timestamp";
    private static final String SIGN = "sign";
    /**
     * Shared-preferences key under which pay stores the app id of the latest order.
     */
    private static final String WX_APP_ID = "WX_APP_ID";

    @Override
    public int getSdkType() {
        // Returned without setSdkType, so the base check for an unset type never throws for this
        // class.
        return 27;
    }

    @Override
    public boolean init(Application application) {
        setInitialized(true);
        return super.init(application);
    }

    @Override
    public void pay(Activity activity, OrderCreateRspMsg orderInfo, SdkPayListener listener) {
        // A missing order or sdkInfo is reported as error 1004 before any SDK call is made.
        if (orderInfo == null || orderInfo.sdkInfo == null) {
            listener.onResult(-1, 1004, -1, "Response params is empty.");
            return;
        }
        mPayListener = listener;
        String appId = orderInfo.sdkInfo.get(APPID);
        // A new client is created for each payment with the app id from the order.
        mApi = WXAPIFactory.createWXAPI(activity, appId);
        mApi.registerApp(appId);
        SharedPreferencesUtil.putData(WX_APP_ID,appId);
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = orderInfo.sdkInfo.get(MCH_ID);
        request.prepayId = orderInfo.sdkInfo.get(PREPAY_ID);
        request.packageValue = orderInfo.sdkInfo.get(PACKAGE);
        request.nonceStr = orderInfo.sdkInfo.get(NONCE_STR);
        request.timeStamp = orderInfo.sdkInfo.get(TIMESTAMP);
        request.sign = orderInfo.sdkInfo.get(SIGN);

        // Registered before the request is sent, so the result handler is in place when the
        // activity result arrives.
        PaySdkFacade.setActivityResultListener(this);
        // A false return from sendReq is reported as code -1, which errorHandle maps to the
        // generic failure 1003.
        if (!mApi.sendReq(request)) { // 未安装微信或签名校验失败
            errorHandle(-1, listener, "sendReq failed");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10000 is handled, and only a RESULT_OK result triggers a callback.
        if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_OK) {
                String msg = data.getStringExtra("result_msg");
                // An absent error_code counts as 0, so the payment is reported as success.
                int code = data.getIntExtra("error_code", 0);
                if (code == 0) {
                    Logger.debug("dx success");
                    mPayListener.onResult(0, 0, code, "success");
                } else {
                    Logger.error("dx fail. code %d msg %s", code, msg);
                    errorHandle(code, mPayListener, msg);
                }
                PaySdkFacade.setActivityResultListener(null);
            }
        }
    }

    @Override
    public void errorHandle(int code, SdkPayListener listener, String message) {
        // Writing default first does not change matching. -2 reports a cancel as (-2, -2), and
        // every other code reports (-1, 1003). Both pass the raw code as the third argument.
        switch (code) {
            default:
                // 简单处理异常
                listener.onResult(-1, 1003, code, "支付失败");
                break;
            case -2:
                listener.onResult(-2,  -2, code, "用户取消");
                break;
        }
    }
}
