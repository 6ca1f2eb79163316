/*
 * Builds the set-password body from the new and current passwords, each passed through
 * AesKeyCryptor.encodePwd, plus the current TT and a fixed NoPwdLimit flag.
 */
package com.fentenix.interfaces.network.protocol.request;

import android.text.TextUtils;

import com.fentenix.interfaces.Cryptor.AesKeyCryptor;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码Request
 */
public class SetPasswordReq extends Request {
	
	private String newPassword;
	private String password;

	public SetPasswordReq(String newPassword, String password) {
		this.newPassword = newPassword;
		this.password = password;
	}

	@Override
	protected JSONObject buildRequest(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		JSONObject jsonObjectRequestBody = new JSONObject();
		try {
			if (!TextUtils.isEmpty(newPassword)) {
				jsonObjectRequestBody.put("NewPwd",
						AesKeyCryptor.encodePwd(newPassword));
			}

			// Each password is encoded separately and left out when empty.
			if (!TextUtils.isEmpty(password)) {
				jsonObjectRequestBody.put("Pwd", AesKeyCryptor.encodePwd(password));
			}


			if (!TextUtils.isEmpty(CashierPricing.getInstance().getTT())) {
				jsonObjectRequestBody.put("TT", CashierPricing.getInstance().getTT());
			}
			// NoPwdLimit is 1 whatever the inputs are.
			jsonObjectRequestBody.put("NoPwdLimit", 1);

			jsonObject.put(BODY_KEY, jsonObjectRequestBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
