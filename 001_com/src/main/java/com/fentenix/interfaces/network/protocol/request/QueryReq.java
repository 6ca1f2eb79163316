/*
 * Builds the order-status query body, with TT and OT each sent only when non-empty.
 */
package com.fentenix.interfaces.network.protocol.request;

import android.text.TextUtils;

import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询订单状态请求数据Request
 */
public class QueryReq extends Request {
	
	private String tt;
	private String orderType;

	public QueryReq(String tt, String orderType) {
		this.tt = tt;
		this.orderType = orderType;
	}

	@Override
	protected JSONObject buildRequest(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		try {
			JSONObject jsonObjectRequestBody = new JSONObject();
			if (!TextUtils.isEmpty(tt)) {
				jsonObjectRequestBody.put("TT", tt);
			}
			if (!TextUtils.isEmpty(orderType)) {
				jsonObjectRequestBody.put("OT", orderType);
			}

			jsonObject.put(BODY_KEY, jsonObjectRequestBody);
			// The log call sits inside the try, so nothing is logged when put throws.
			Logger2.debug("QueryReq", "QueryReq request data:", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
