/*
 * Builds a body with a payment type, the source string sent as PayEx, and TT when one was given,
 * then logs the request.
 */
package com.fentenix.interfaces.network.protocol.request;

import android.text.TextUtils;

import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class ObtainCardPaymentReq extends Request {

	public static final String TAG = ObtainCardPaymentReq.class.getSimpleName();
	
	private int payType;
	private String payExtra;
	private String tt;
	
	public ObtainCardPaymentReq(int payType,String source, String tt) {
		this.payType = payType;
		this.payExtra = source;
		this.tt = tt;
	}
	/**
	 * With this constructor tt stays null, so buildRequest leaves TT out.
	 */
	public ObtainCardPaymentReq(int payType,String source) {
		this.payType = payType;
		this.payExtra = source;
	}
	
	@Override
	protected JSONObject buildRequest(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		
		JSONObject jsonObjectRequestBody = new JSONObject();
		
		try {
			// PayType and PayEx are always put; a null source makes org.json drop PayEx.
			jsonObjectRequestBody.put("PayType", this.payType);
			jsonObjectRequestBody.put("PayEx", this.payExtra);
			if (!TextUtils.isEmpty(this.tt)) {
				jsonObjectRequestBody.put("TT", this.tt);
			}
			
			jsonObject.put(BODY_KEY, jsonObjectRequestBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger2.debug(TAG, "ObtainCardPayment request data:", jsonObject.toString());
		
		return jsonObject;
	}
}
