/*
 * Builds the body that requests an SMS code: the number under "Phone", or an empty body when the
 * number is null or empty.
 */
package com.fentenix.interfaces.network.protocol.request;

import android.text.TextUtils;

import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短信验证码Request
 */
public class SendSmsCodeReq extends Request {

	private String phone;

	public SendSmsCodeReq(String phone) {
		this.phone = phone;
	}

	@Override
	protected JSONObject buildRequest(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		
		JSONObject jsonObjectRequestBody = new JSONObject();

		try {
			if (!TextUtils.isEmpty(phone)) {
				jsonObjectRequestBody.put("Phone", phone);
			}
			// The body is put even when empty, so BODY_KEY is present unless put throws.
			jsonObject.put(BODY_KEY, jsonObjectRequestBody);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
