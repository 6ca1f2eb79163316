/*
 * Routes an order to the ZPay call that matches the user's selected pay way. init only injects
 * four required config values. pay packs those values, app details from the activity and the order
 * into a string map, then calls the matching ThirdApi method with a callback built by
 * createCallback. Union pay is not handled here but handed to the processor registered under type
 * 3. Results come back through the callback: success reports 0, and errorHandle converts failures
 * into the listener's result codes.
 */
package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;

import com.abc.def.ghi.ISelectPayWay;
import com.brivirix.wa5.sdk.IThirdCallback;
import com.brivirix.wa5.sdk.ThirdApi;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.util.AppUtils;
import com.lorrelix.pay.sdk.publish.util.ConfigInjector;
import com.lorrelix.pay.sdk.publish.util.ConfigKey;

import java.util.HashMap;

/**
 * ZPay支付Processor
 */
public class ZPaySdkProcessor extends AbstractSdkProcessor {

    @ConfigKey(key = "CHANNEL_ID", required = true)
    private String mChannelId;

    @ConfigKey(key = "APP_KEY", required = true)
    private String mAppKey;

    @ConfigKey(key = "APP_ID", required = true)
    private String mAppId;

    @ConfigKey(key = "QD", required = true)
    private String mQd;

    private HashMap<String, String> mMap;

    @Override
    public int getSdkType() {
        // The type is fixed at 6 rather than set by a constructor.
        return 6;
    }

    @Override
    public boolean init(Activity context, AppSdkConfig appSdkConfig) {
        if (!ConfigInjector.injectConfigs(this, appSdkConfig)) {
            return setInitialized(false);
        }
        return setInitialized(true);
    }

    @Override
    public void pay(final Activity activity, OrderCreateRspMsg orderCreateRspMsg, final SdkPayListener listener) {

        // A fresh map is built on every pay call, replacing the previous one.
        mMap = new HashMap<String, String>();

        mMap.put("channelId", mChannelId);
        mMap.put("key", mAppKey);
        mMap.put("appId", mAppId);
        mMap.put("appName", AppUtils.getAppName(activity));
        mMap.put("packageName", AppUtils.getPackageName(activity));
        mMap.put("appVersion", AppUtils.getVersionName(activity));
        // The integer amount goes in unconverted, e.g. 1999 is sent as "1999".
        mMap.put("money", String.valueOf(orderCreateRspMsg.amount));
        mMap.put("pricePointDec", "default");
        mMap.put("pricePointName", orderCreateRspMsg.goodsName);
        mMap.put("qn", mQd);
        mMap.put("cpParam", orderCreateRspMsg.orderId); // 订单id

        ISelectPayWay.PayWay currPayWay = getPayWay();
        // With no selected pay way the method returns without calling the listener, so no result
        // is reported; the same holds for any pay way not matched below.
        if (currPayWay == null) {
            return;
        }
        Logger.debug("selected ZPay %s to paying!", currPayWay.name());
        IThirdCallback callback = createCallback(listener);
        if (currPayWay == ISelectPayWay.PayWay.ALI_PAY) {
            ThirdApi.getInstance().alip(activity, mMap, null, callback, true);
        }
        else if (currPayWay == ISelectPayWay.PayWay.QQ_PAY) {
            ThirdApi.getInstance().qqpa(activity, mMap, null, callback, true);
        }
        else if (currPayWay == ISelectPayWay.PayWay.WE_CHAT_PAY) {
            ThirdApi.getInstance().wxp(activity, mMap, null, callback, true);
        }
        else if (currPayWay == ISelectPayWay.PayWay.UNION_PAY) {
            // Passes the same listener, so the type 3 processor reports the result directly.
            AbstractSdkProcessor processor = SdkProcessorManager.getInstance().getProcessor(3);
            processor.pay(activity, orderCreateRspMsg, listener);
        }
    }

    private IThirdCallback createCallback(final SdkPayListener listener) {
        return new IThirdCallback() {

            @Override
            public void onSuccess() {
                Logger.debug("zpay success");
                listener.onResult(0, -1, -1, "succeed");
            }

            @Override
            public void onFailed(String resultCode) {
                // A non-numeric code leaves -1, which errorHandle maps to 9999; the SDK's text is
                // not kept, and "error" is reported as the message.
                int code = -1;
                try {
                    code = Integer.parseInt(resultCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.error("dx fail. code %d msg %s", code, "error");
                errorHandle(code, listener, "error");
            }

        };
    }

    @Override
    public void errorHandle(int responseCode, SdkPayListener listener, String msg) {
        // 将第三方错误码映射为SDK错误码
        int code = 9999;

        // Codes 1, 1001, 1012 and 1022 report -2 and return early. The others report -1 with a
        // mapped code, e.g. 1025 gives 1011 and an unlisted code such as 500 gives 9999.
        switch (responseCode) {
            case 1:
            case 1001:
            case 1012:
            case 1022:
                listener.onResult(-2, -1, responseCode, "付费失败！原因：" + responseCode + ":" + msg);
                return;
            case 1011:
                code = 1008;
                break;
            case 1013:
            case 1015:
                code = 1010;
                break;
            case 1021:
                code = 1009;
                break;
            case 1023:
            case 1025:
                code = 1011;
                break;
            case 1041:
                code = 1019;
                break;
            default:
                break;
        }
        listener.onResult(-1, code, responseCode, "付费失败！原因：" + responseCode + "" + msg);
    }
}
