/*
 * Builds the password-check body: the password passed through AesKeyCryptor.encodePwd when one is
 * given, and the current TT.
 */
package com.fentenix.interfaces.network.protocol.request;

import android.text.TextUtils;

import com.fentenix.interfaces.Cryptor.AesKeyCryptor;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验支付密码Request
 */
public class VerifyPasswordReq extends Request {
	
	private String password;

	public VerifyPasswordReq(String password) {
		this.password = password;
	}

	@Override
	protected JSONObject buildRequest(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		JSONObject jsonObjectRequestBody = new JSONObject();
		try {
			if (!TextUtils.isEmpty(password)) {
				jsonObjectRequestBody
						.put("Pwd", AesKeyCryptor.encodePwd(password));
			}
			
			// Unlike the password, TT has no empty check; a null TT makes org.json drop the key,
			// while an empty string is sent as "".
			jsonObjectRequestBody.put("TT", CashierPricing.getInstance().getTT());
			
			jsonObject.put(BODY_KEY, jsonObjectRequestBody);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
