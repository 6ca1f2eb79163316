/*
 * Runs an Alipay payment for one order and turns the SDK's result status into calls on the
 * caller's PayCallback. startPay stores the activity, order and callback in fields, and
 * checkAndPay then passes the order's pay parameter to runPayTask. runPayTask calls PayTask.payV2
 * on a new thread and posts the result map to the handler as message 1. The handler reports the
 * raw result, logs the status code to analytics and chooses success, cancel or a failure text,
 * reading the fields set by the most recent startPay.
 */
package com.fentenix.pay.channel.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.fentenix.IPayApp;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.log.Logger2;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.utils.Analytics;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class AliPayHandler implements PayChannelInterface {
    private static final String TAG = AliPayHandler.class.getSimpleName();
    private PayCallback payCallback;
    private OrderBean orderBean;
    private Activity activity;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this object and the callbacks run there, not on the pay thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // The raw result is reported before it is parsed, and only when the SDK
                    // returned a map.
                    if(msg.obj != null){
                        HttpReqTask.getInstance().payReport(orderBean,msg.obj.toString());
                    }
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // An empty result status is treated as a plain failure and skips the analytics
                    // event.
                    if (payResult == null || TextUtils.isEmpty(payResult.getResultStatus())) {
                        payCallback.onPayFail(activity.getString(ResourceUtil.getStringId(activity, "ipay_pay_fail")));
                        return;
                    } else {
                        String resultStatus = payResult.getResultStatus();
                        Map<String,String> extra = new HashMap<String, String>();
                        if(orderBean != null){
                            extra.put("paytype",String.valueOf(orderBean.getPayType()));
                        }
                        extra.put("code",resultStatus);
                        Analytics.reportEvent("pay_return_code",extra);
                        // 9000 is the only success path; 8000 fails with the being-dealt-with
                        // text, 6001 goes to onPayCancel as its code, 6002 fails with a network
                        // error text and any other status gets the generic failure text.
                        if (resultStatus.equals("9000")) {
                            Logger2.info(TAG, "---pay success log-");
                            payCallback.onPaySuccess();
                        } else {
                            if (resultStatus.equals("8000")) {
                                payCallback.onPayFail(activity.getString(ResourceUtil.getStringId(activity, "ipay_are_being_dealt_with")));
                            } else if (resultStatus.equals("6001")) {
                                payCallback.onPayCancel(6001);
                            } else if (resultStatus.equals("6002")) {
                                payCallback.onPayFail(activity.getString(ResourceUtil.getStringId(activity, "ipay_network_connection_error")));
                            } else {
                                payCallback.onPayFail(activity.getString(ResourceUtil.getStringId(activity, "ipay_pay_fail")));
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void startPay(Activity activity, OrderBean orderBean, PayCallback payCallback) {

        Logger2.debug(TAG, "-----------alipay   start-------------");
        this.orderBean = orderBean;
        this.payCallback = payCallback;
        this.activity = activity;

        // SDK上下文未初始化时不发起支付
        if (IPayApp.getInstance().getContext() == null) {
            return;
        }

        checkAndPay();
    }

    // 检测并进行支付
    private void checkAndPay() {
        // An empty pay parameter reports the channel-maintenance message instead of starting the
        // SDK.
        if (!TextUtils.isEmpty(orderBean.getPayParam())) {
            runPayTask(orderBean.getPayParam());
        } else {
            payCallback.onPayFail(activity.getString(ResourceUtil.getStringId(activity, "ipay_pay_chanel_maintain_other")));
        }
    }

    // 调用支付宝支付
    private void runPayTask(final String payParam) {
        Thread payThread = new Thread() {
            @Override
            public void run() {
                PayTask alipay = new com.alipay.sdk.app.PayTask(activity);
                Map<String, String> result = alipay.payV2(payParam, true);
                if (null != result) {
                    Logger2.debug("alipay pay result：", result);
                }
                // The result, possibly null, is sent as message 1, the only case the handler acts
                // on.
                Message msg = handler.obtainMessage(1, result);
                msg.sendToTarget();
            }
        };
        payThread.start();
    }
}
