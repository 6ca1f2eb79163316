/*
 * Pays through the ThirdApi SDK: init injects four keys from the config, and pay builds a
 * parameter map from those keys, app details and the order, then calls the ThirdApi method for the
 * chosen pay way. UNION_PAY is handed to whatever processor the manager holds under type 3. The
 * SDK callback reports success directly, and failures go through errorHandle, which maps ThirdApi
 * codes to listener codes.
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
import com.lorrelix.pay.sdk.publish.util.ConfigBinding;
import com.lorrelix.pay.sdk.publish.util.ConfigInjector;

import java.util.HashMap;

/**
 * 智付SDK接入
 *
 */
public class ZPaySdkProcessor extends AbstractSdkProcessor {

    @ConfigBinding(key = "CHANNEL_ID", required = true)
    private String mChannelId;

    @ConfigBinding(key = "APP_KEY", required = true)
    private String mAppKey;

    @ConfigBinding(key = "APP_ID", required = true)
    private String mAppId;

    @ConfigBinding(key = "QD", required = true)
    private String mQd;

    private HashMap<String, String> mMap;



    /**
     * Always 6, whatever setSdkType stored, so the DEFAULT_SDK check never applies and the manager
     * registers this class under 6.
     */
    @Override
    public int getSdkType() {
        return 6;
    }

    @Override
    public boolean init(Activity activity, AppSdkConfig config) {
        // super.init is not called, so its log line is not written.
        if (!ConfigInjector.inject(this, config)) {
            return setInitialized(false);
        }
        return setInitialized(true);
    }

    @Override
    public void pay(Activity activity, OrderCreateRspMsg rspMsg, SdkPayListener listener) {
        // A new map on each call, stored in the field and replaced by the next pay.
        mMap = new HashMap<>();
        mMap.put("channelId", mChannelId);
        mMap.put("key", mAppKey);
        mMap.put("appId", mAppId);
        mMap.put("appName", AppUtils.getAppName(activity));
        mMap.put("packageName", AppUtils.getPackageName(activity));
        mMap.put("appVersion", AppUtils.getVersionName(activity));
        // The amount goes in as is, without the division by 100 that FenteNixSdkProcessor applies.
        mMap.put("money", String.valueOf(rspMsg.amount));
        mMap.put("pricePointDec", "default");
        mMap.put("pricePointName", rspMsg.goodsName);
        mMap.put("qn", mQd);
        mMap.put("cpParam", rspMsg.orderId);

        ISelectPayWay.PayWay payWay = getPayWay();
        // Without a pay way set through setPayWay, nothing is started and the listener is not
        // called.
        if (payWay == null) {
            return;
        }

        Logger.debug("selected ZPay %s to paying!", payWay.name());

        IThirdCallback callback = createCallback(listener);

        // A pay way other than these four builds the map but starts nothing.
        if (payWay == ISelectPayWay.PayWay.ALI_PAY) {
            ThirdApi.getInstance().alip(activity, mMap, null, callback, true);
        } else if (payWay == ISelectPayWay.PayWay.QQ_PAY) {
            ThirdApi.getInstance().qqpa(activity, mMap, null, callback, true);
        } else if (payWay == ISelectPayWay.PayWay.WE_CHAT_PAY) {
            ThirdApi.getInstance().wxp(activity, mMap, null, callback, true);
        } else if (payWay == ISelectPayWay.PayWay.UNION_PAY) {
            SdkProcessorManager.getInstance().getProcessor(3).pay(activity, rspMsg, listener);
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
            public void onFailed(String errorCode) {
                // A non-numeric code leaves -1, which errorHandle maps to subCode 9999.
                int code = -1;
                try {
                    code = Integer.parseInt(errorCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.error("dx fail. code %d msg %s", code, "error");
                ZPaySdkProcessor.this.errorHandle(code, listener, "error");
            }
        };
    }

    @Override
    public void errorHandle(int errCode, SdkPayListener listener, String msg) {

        int subCode = 9999;

        // Codes 1, 1001, 1012 and 1022 report -2 and return early; the rest report -1 with a
        // mapped subCode, e.g. 1013 gives onResult(-1, 1010, 1013, ...) and an unlisted code gives
        // 9999.
        switch (errCode) {
            case 1:
            case 1001:
            case 1012:
            case 1022: {
                listener.onResult(-2, -1, errCode, "付费失败！原因：" + errCode + ":" + msg);
                return;
            }
            case 1011: {
                subCode = 1008;
                break;
            }
            case 1013:
            case 1015: {
                subCode = 1010;
                break;
            }
            case 1021: {
                subCode = 1009;
                break;
            }
            case 1023:
            case 1025: {
                subCode = 1011;
                break;
            }
            case 1041: {
                subCode = 1019;
                break;
            }
            default:
                break;
        }

        listener.onResult(-1, subCode, errCode, "付费失败！原因：" + errCode + "" + msg);
    }
}
