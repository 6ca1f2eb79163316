/*
 * Connects the order flow to the FenteNix payment SDK. init fills three required config fields and
 * starts the SDK with the screen orientation. pay builds a signed transaction from the order and
 * launches the payment. A result counts as success only when its code is 0 and its signature
 * checks against the configured public key; every other outcome goes through errorHandle, which
 * turns the SDK code into the listener's result codes.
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
import com.lorrelix.pay.sdk.publish.util.ConfigKey;

/**
 * 爱贝支付Processor
 */
public class FenteNixSdkProcessor extends AbstractSdkProcessor {

    @ConfigKey(key = "APP_ID", required = true)
    private String mAppId;

    @ConfigKey(key = "PRIVATE_KEY", required = true)
    private String mPrivateKey;

    @ConfigKey(key = "PUBLIC_KEY", required = true)
    private String mPublicKey;

    public FenteNixSdkProcessor(int sdkType) {
        setSdkType(sdkType);
    }

    @Override
    public boolean init(Activity context, AppSdkConfig appSdkConfig) {
        super.init(context, appSdkConfig);
        // If any required key is missing, the processor is marked uninitialized and the SDK is
        // never started.
        if (!ConfigInjector.injectConfigs(this, appSdkConfig)) {
            return setInitialized(false);
        }
        Configuration cfg = context.getResources().getConfiguration();
        int orientation = cfg.orientation;
        // Portrait maps to 1; any other orientation value, including landscape or undefined, maps
        // to 0.
        FenteNix.init(context, orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0, mAppId);
        return setInitialized(true);
    }

    @Override
    public void pay(Activity activity, OrderCreateRspMsg orderCreateRspMsg, final SdkPayListener listener) {
        FenteNixOrderUtils payUtil = new FenteNixOrderUtils();

        payUtil.setAppid(mAppId);
        payUtil.setWaresid(orderCreateRspMsg.goodsId);
        payUtil.setWaresname(orderCreateRspMsg.goodsName);
        payUtil.setCporderid(orderCreateRspMsg.orderId);
        payUtil.setAppuserid(Utils.subString(orderCreateRspMsg.uuid, 31));
        // Divides the integer amount by 100 as a double, e.g. 1999 becomes 19.99.
        payUtil.setPrice(orderCreateRspMsg.amount * 1d / 100);
        payUtil.setNotifyurl(orderCreateRspMsg.notifyAddr);

        // Signs with the private key injected at init.
        String transdata = payUtil.getTransdata(mPrivateKey);
        Logger.debug(transdata);

        FenteNix.startPay(activity, transdata, new IPayResultCallback() {

            /**
             * 支付回调
             * @param resultCode  返回代码 0表示成功，其他表示失败；可能有取消支付，支付异常等
             * @param signHash    返回验证的签名信息
             * @param resultInfo  返回信息
             *
             */
            @Override
            public void onPayResult(int resultCode, String signHash, String resultInfo) {
                // A code of 0 with a failing signature check is still a failure and reaches
                // errorHandle as code 0, which falls to the default branch and is reported with
                // mapped code 9999.
                if (resultCode == 0 && FenteNixOrderUtils.checkPayResult(signHash, mPublicKey)) {
                    listener.onResult(0, -1, -1, "success");
                }
                else {
                    Logger.error("dx fail. code %d msg %s", resultCode, resultInfo);
                    errorHandle(resultCode, listener, resultInfo);
                }

            }

        });
    }

    @Override
    public void errorHandle(int responseCode, final SdkPayListener listener, String msg) {
        int code = 9999;
        // Code 2 reports -2 with -1 in both code slots; 1010 and 4001 report -1 with 1005; any
        // other code reports -1 with 9999. The -1 branches carry the raw code as the third value.
        switch (responseCode) {
            case 2:
                listener.onResult(-2, -1, -1, "付费失败！原因：" + responseCode + ":" + msg);
                break;
            case 1010:
            case 4001:
                code = 1005;
                // 继续执行default，带上映射后的错误码
            default:
                listener.onResult(-1, code, responseCode, "付费失败！原因：" + responseCode + "" + msg);
                break;
        }
    }
}
