/*
 * Receives WeChat SDK callbacks for a payment and passes the result on to BadamSdk. onCreate and
 * onNewIntent hand the launching intent to the WeChat API, which calls onResp with the outcome.
 * onResp writes the code and message into the current intent, closes the screen and forwards that
 * intent as an activity result.
 */
package com.lorrelix.softkeyboard.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorrelix.pay.sdk.library.BadamSdk;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    private static final String resultMsgKey = "result_msg";
    private static final String errorCodeKey = "error_code";
    private static final String wxAppIdKey = "WX_APP_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The app id comes from shared preferences under WX_APP_ID, with an empty string when
            // none is stored; any exception here is only logged.
            wxApi = WXAPIFactory.createWXAPI(this, (String) SharedPreferencesUtil.getData(wxAppIdKey, ""));
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            Logger.error(e);
        }
        Logger.error("on create");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.error("on resume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.error("on destroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.error("on pause");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.error("on activity result");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.error("on start");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.error("on stop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.error("on restart");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent in onResp return this newer intent, so the
        // result extras go onto it.
        setIntent(intent);

        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are handled; every other response type is ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = getIntent();
            // The extras carry the SDK's error code and error string, keyed error_code and
            // result_msg.
            intent.putExtra(errorCodeKey, resp.errCode);
            intent.putExtra(resultMsgKey, resp.errStr);

            finish();
            // Hand the payment result back to the SDK
            if (BadamSdk.getInstance() != null) {
                // Request code 10000 and RESULT_OK are sent for every pay response, success or
                // failure, so the receiver must read the outcome from the error_code extra.
                BadamSdk.getInstance().onActivityResult(10000, Activity.RESULT_OK, intent);
            }
        }
    }
}
