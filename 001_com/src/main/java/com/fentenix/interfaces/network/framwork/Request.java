package com.fentenix.interfaces.network.framwork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求基类: 报文为 {"H":头部, "B":请求体}
 */
public abstract class Request {

	public static final String BODY_KEY = "B";

	protected abstract JSONObject buildRequest(JSONObject jsonObject);

	/**
	 * 生成完整的请求报文
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			new ABSHeader().writeTo(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return buildRequest(jsonObject);
	}
}
