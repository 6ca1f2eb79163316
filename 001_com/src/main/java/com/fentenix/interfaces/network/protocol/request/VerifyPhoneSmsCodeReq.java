/*
 * Builds the body that checks an SMS code: the phone number from the bean's LName and the code
 * from VCode, each added only when non-empty.
 */
package com.fentenix.interfaces.network.protocol.request;

import android.text.TextUtils;

import com.fentenix.interfaces.bean.RegisterBean;
import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneSmsCodeReq extends Request {

	private RegisterBean registerBean;

	public VerifyPhoneSmsCodeReq(RegisterBean registerBean) {
		this.registerBean = registerBean;
	}

	@Override
	protected JSONObject buildRequest(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		// Without a bean there is nothing to send, so null is returned just as for a null target.
		if (registerBean == null) {
			return null;
		}

		JSONObject jsonObjectRequestBody = new JSONObject();

		try {
			if (!TextUtils.isEmpty(registerBean.getLName())) {
				jsonObjectRequestBody.put("Phone", registerBean.getLName());
			}

			if (!TextUtils.isEmpty(registerBean.getVCode())) {
				jsonObjectRequestBody.put("VCode", registerBean.getVCode());
			}
			jsonObject.put(BODY_KEY, jsonObjectRequestBody);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
