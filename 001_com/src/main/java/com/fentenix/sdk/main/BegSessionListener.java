/*
 * Handles the response of the session request that starts a payment. On success it passes the
 * response to CashierPricing, launches the pay hub activity and reports cashier_show. On a
 * non-zero RetCode, a null decode or a transport error it passes a code and message to
 * SdkMainBegsession.onPayResult with an empty body. Both result paths dismiss the loading dialog
 * before anything else.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fentenix.IPayApp;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.protocol.response.BegSessionResponse;
import com.fentenix.log.Logger2;
import com.fentenix.network.IHttpReqTaskListener;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.Analytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BegSessionListener implements IHttpReqTaskListener {

	private static final String TAG = BegSessionListener.class.getSimpleName();

	private Activity activity;

	public BegSessionListener(Activity context) {
		this.activity = context;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(JSONObject result) {

		Logger2.debug(TAG, "---this is BegSession finish---");

		int retCode = -1;
		String body = "";
		String msg = "";

		IPayLoadingDialog.dismissDialog();
		// A null decode result is treated below as a lost connection.
		BegSessionResponse response = (BegSessionResponse) BegSessionResponse.decodeJson(BegSessionResponse.class, result);

		if (response != null) {
			// RetCode 0 means success; CashierPricing is notified before the hub activity starts.
			if (response.getmHeader().RetCode == 0) {
				// 成功 Response
				CashierPricing.getInstance().notifyPricingResponse(response);
				onCallPayHub();
				Logger2.info(TAG, "BegSession Success", result.toString());
				reportCashierState(response, "cashier_show");
			} else {
				// 失败 Response
				msg = response.getmHeader().ErrMsg;
				retCode = response.getmHeader().RetCode;

				SdkMainBegsession.getInstance().onPayResult(retCode, body, msg);
				Logger2.info(TAG, "BegSession Fail", result.toString());
				reportCashierState(response, "cashier_failed");
			}
		} else {
			// Response 异常
			msg = ResourceUtil.getString(IPayApp.getInstance().getContext(), "ipay_network_unconnent");
			// 3 matches FenteNix.PAY_ERROR.
			retCode = 3;

			SdkMainBegsession.getInstance().onPayResult(retCode, body, msg);
			Logger2.error(TAG, "BegSession Fail Response is null");
			Analytics.reportEvent("cashier_failed");
		}
	}

	@Override
	public void onError(JSONObject e) {

		IPayLoadingDialog.dismissDialog();
		String msg = "";
		String body = "";
		int retCode = -1;
		// If Code is missing, retCode stays -1; if only Msg is missing, the code is kept and msg
		// stays empty, so the fallback text below is used.
		try {
			retCode = e.getInt("Code");
			msg = e.getString("Msg");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		if (TextUtils.isEmpty(msg)) {
			msg = ResourceUtil.getString(IPayApp.getInstance().getContext(), "ipay_network_unconnent");
		}

		SdkMainBegsession.getInstance().onPayResult(retCode, body, msg);
		Logger2.debug(TAG, "BegSession Fail: " + e.toString());
		Analytics.reportEvent("cashier_failed");
	}

	@Override
	public void dismissPD() {
	    IPayLoadingDialog.dismissDialog();
    }

	// 通知SDK去调用支付中心
	public void onCallPayHub() {
		try {
			// The hub class is looked up by name; if it cannot be found or started, the error is
			// only printed and no pay result is sent.
			Class<?> cls = Class.forName("com.fentenix.ui.activity.PayHubActivity");
			Intent intent = new Intent(activity, cls);
			// FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity from receiving
			// onUserLeaveHint for this launch.
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds transid and userId only when their schema objects are present, so an event may carry an
	 * empty map.
	 */
	private void reportCashierState(BegSessionResponse response, String event){
        Map<String, String> extra = new HashMap<String, String>();

        if(response.getTransSchema() != null){
            extra.put("transid", String.valueOf(response.getTransSchema().ID));
        }

        if(response.getUserSchema() != null){
            extra.put("userId", String.valueOf(response.getUserSchema().UID));
        }

        Analytics.reportEvent(event, extra);
    }
}
