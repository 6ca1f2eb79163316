/*
 * Connects one payment type to the FenteNix SDK: init fills the three key fields from the app
 * config and starts the SDK, then pay turns an order response into a payment string built with the
 * private key and hands it to FenteNix.startPay. The result arrives in a callback that reports
 * success only when the public-key check passes and otherwise maps the SDK code through
 * errorHandle.
 */
package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;

import com.abc.def.ghi.Utils;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.sdk.main.FenteNixOrderUtils;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.util.ConfigBinding;
import com.lorrelix.pay.sdk.publish.util.ConfigInjector;

/**
 * 爱贝支付SDK接入
 *
 */
public class FenteNixSdkProcessor extends AbstractSdkProcessor {


    @ConfigBinding(key = "APP_ID", required = true)
    private String mAppId;

    @ConfigBinding(key = "PUBLIC_KEY", required = true)
    private String mPublicKey;

    @ConfigBinding(key = "PRIVATE_KEY", required = true)
    private String mPrivateKey;

    /**
     * The manager passes the type as a boxed Integer when it creates this class by reflection.
     */
    public FenteNixSdkProcessor(Integer sdkType) {
        setSdkType(sdkType);
    }


    @Override
    public boolean init(Activity activity, AppSdkConfig config) {
        super.init(activity, config);
        // If injection reports failure, the SDK is not started and the processor stays
        // uninitialized.
        if (!ConfigInjector.inject(this, config)) {
            return setInitialized(false);
        }
        // Android uses orientation value 1 for portrait, so portrait passes 1 and every other
        // orientation passes 0.
        FenteNix.init(activity, activity.getResources().getConfiguration().orientation == 1 ? 1 : 0, mAppId);
        return setInitialized(true);
    }

    @Override
    public void pay(Activity activity, OrderCreateRspMsg regrsp, final SdkPayListener listener) {
        FenteNixOrderUtils payOrderUtils = new FenteNixOrderUtils();
        payOrderUtils.setAppid(mAppId);
        payOrderUtils.setWaresid(regrsp.goodsId);
        payOrderUtils.setWaresname(regrsp.goodsName);
        payOrderUtils.setCporderid(regrsp.orderId);
        /**
         * 应用在自己的服务器上的用户ID, 即该用户在应用自身的用户系统的用户ID,而不是爱贝系统中的用户ID；
         * 我们会根据此ID和爱贝系统中该用户的ID进行绑定。参数长度为31个字符以内。
         */
        payOrderUtils.setAppuserid(Utils.subString(regrsp.uuid, 31));
        // Divides the integer amount by 100 as a double, e.g. 1999 becomes 19.99; any fraction in
        // amount is dropped first by intValue.
        payOrderUtils.setPrice(regrsp.amount.intValue() * 1.0 / 100);
        /**
         * 通知地址
         */
        payOrderUtils.setNotifyurl(regrsp.notifyAddr);

        String paydata = payOrderUtils.getTransdata(mPrivateKey);

        Logger.debug(paydata);

        FenteNix.startPay(activity, paydata, new IPayResultCallback() {
            @Override
            public void onPayResult(int resultCode, String signValue, String resultInfo) {
                // A zero code whose check fails still goes to errorHandle, where 0 falls to the
                // default branch and yields onResult(-1, 9999, 0, ...).
                if (resultCode == 0 && FenteNixOrderUtils.checkPayResult(signValue, mPublicKey)) {
                    listener.onResult(0, -1, -1, "success");
                } else {
                    Logger.error("dx fail. code %d msg %s", resultCode, resultInfo);
                    FenteNixSdkProcessor.this.errorHandle(resultCode, listener, resultInfo);
                }
            }
        });
    }


    @Override
    public void errorHandle(int errCode, SdkPayListener listener, String msg) {
        // Code 2 becomes -2 with no mapped code, 1010 and 4001 map to 1005, and anything else maps
        // to 9999 with the raw code kept third; only the first branch puts a colon between code
        // and message.
        switch (errCode) {
            case 2: {
                listener.onResult(-2, -1, -1, "付费失败！原因：" + errCode + ":" + msg);
                break;
            }
            case 1010:
            case 4001: {
                listener.onResult(-1, 1005, errCode, "付费失败！原因：" + errCode + "" + msg);
                break;
            }
            default:
                listener.onResult(-1, 9999, errCode, "付费失败！原因：" + errCode + "" + msg);
                break;
        }
    }

}
