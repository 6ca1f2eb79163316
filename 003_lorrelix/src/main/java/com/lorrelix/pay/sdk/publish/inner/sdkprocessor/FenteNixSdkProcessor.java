/*
 * Payment channel that reads APP_ID and two keys from the per-sdk config, starts the FenteNix SDK,
 * builds a signed order for each payment and turns the SDK's result code into a listener callback.
 * init must succeed before pay is used, because pay reads the injected fields. A failed injection
 * leaves the processor marked uninitialized. The pay callback checks the returned signature
 * against the public key before it reports success, and every other outcome goes through
 * errorHandle.
 */
package com.lorrelix.pay.sdk.publish.inner.sdkprocessor;

import android.app.Activity;
import android.content.res.Configuration;

import com.abc.def.ghi.Utils;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.sdk.main.FenteNixOrderUtils;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.util.ConfigInjector;
import com.lorrelix.pay.sdk.publish.util.ConfigValue;

public class FenteNixSdkProcessor extends AbstractSdkProcessor {

    @ConfigValue(key = "APP_ID", required = true)
    private String mAppId;

    @ConfigValue(key = "PRIVATE_KEY", required = true)
    private String mPrivateKey;

    @ConfigValue(key = "PUBLIC_KEY", required = true)
    private String mPublicKey;

    /**
     * The type comes from the constructor instead of being fixed, so instances of this class can
     * sit under different sdk types.
     */
    public FenteNixSdkProcessor(Integer sdkType) {
        setSdkType(sdkType);
    }

    @Override
    public boolean init(Activity activity, AppSdkConfig sdkConfig, boolean isFirst) {
        // The base call only logs, but it throws if no sdk type was set.
        super.init(activity, sdkConfig, isFirst);
        // When injection reports failure, the processor is marked uninitialized and the SDK is
        // never started.
        if (!ConfigInjector.injectConfigs(this, sdkConfig)) {
            return setInitialized(false);
        }

        // The second argument is 1 in portrait and 0 for any other orientation value, including
        // landscape and undefined.
        FenteNix.init(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? 1 : 0, mAppId);
        return setInitialized(true);
    }

    @Override
    public void pay(Activity activity, OrderCreateRspMsg orderInfo, final SdkPayListener listener) {
        FenteNixOrderUtils orderUtils = new FenteNixOrderUtils();
        orderUtils.setAppid(mAppId);
        orderUtils.setWaresid(orderInfo.goodsId);
        orderUtils.setWaresname(orderInfo.goodsName);
        orderUtils.setCporderid(orderInfo.orderId);
        // The order's uuid goes through Utils.subString with 31 before it is used as the app user
        // id.
        String uuid = Utils.subString(orderInfo.uuid, 31);
        orderUtils.setAppuserid(uuid);
        // The amount is divided by 100 as a double, so 1999 becomes 19.99.
        orderUtils.setPrice(orderInfo.amount * 1.0 / 100);
        orderUtils.setNotifyurl(orderInfo.notifyAddr);
        // The order fields are turned into the trans data string with the private key, and the
        // string is logged at debug level.
        String transData = orderUtils.getTransdata(mPrivateKey);
        Logger.debug(transData);
        FenteNix.startPay(activity, transData, new IPayResultCallback() {
            @Override
            public void onPayResult(int resultCode, String signValue,
                                    String resultInfo) {
                switch (resultCode) {
                    case 0:
                        // Code 0 by itself is not counted as success. If the signature does not
                        // check out against the public key, the same failure path as a non-zero
                        // code runs, with code 0.
                        boolean flag = FenteNixOrderUtils.checkPayResult(signValue, mPublicKey);
                        if (flag) {
                            listener.onResult(0, -1, -1, "success");
                            break;
                        } else {
                            Logger.error("dx fail. code %d msg %s", resultCode, resultInfo);
                            errorHandle(resultCode, listener, resultInfo);
                        }
                        break;
                    default:
                        Logger.error("dx fail. code %d msg %s", resultCode, resultInfo);
                        errorHandle(resultCode, listener, resultInfo);
                }
            }
        });
    }

    @Override
    public void errorHandle(int code, SdkPayListener listener, String message) {
        // This is the error code reported for every code except 2, 1010 and 4001.
        int sdkCode = 9999;
        switch (code) {
            case 2:
                // Code 2 is the only code that reports -2 as the first argument.
                listener.onResult(-2, -1, -1, "付费失败！原因：" + code + ":" + message);
                break;
            // 1010 and 4001 set sdkCode to 1005 and then fall through into default. For example,
            // code 4001 gives onResult(-1, 1005, 4001, ...), while code 7 gives onResult(-1, 9999,
            // 7, ...).
            case 1010:
            case 4001:
                sdkCode = 1005;
            default:
                listener.onResult(-1, sdkCode, code, "付费失败！原因：" + code + "" + message);

        }
    }

}
