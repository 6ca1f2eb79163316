/*
 * Reads a verification reply: result, message, remaining retries, cooldown wait and authorization
 * expiry. An absent numeric key gives 0 and an absent string gives an empty string, so a Remain of
 * 0 cannot be told apart from a missing one.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifySchema extends ABSIO {

	private static final String TAG = VerifySchema.class.getSimpleName();

	public String Msg;// 下发信息

	public String Result;// 校验结果

	public int Remain;// 剩余重试次数

	public int Wait;// 请求冷却时间

	public long Expire;// 授权有效期

	@Override
	public void readFrom(JSONObject is) throws JSONException {
		if (null == is) {
			return;
		}
		Wait = is.optInt("Wait");
		Result = is.optString("Result");
		Remain = is.optInt("Remain");
		Expire = is.optLong("Expire");
		Msg = is.optString("Msg");
		
	}

	@Override
	public JSONObject writeTo(JSONObject os) throws JSONException {
		return null;
	}

}
