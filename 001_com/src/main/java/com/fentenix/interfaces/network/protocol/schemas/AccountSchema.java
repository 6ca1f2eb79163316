/*
 * Reads an account's balance and user status from a server JSON object; a null object leaves both
 * fields unchanged, and missing keys give 0 and an empty string.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSchema extends ABSIO {

	public long VC;//账户余额
	
	public String Status;//用户状态

	@Override
	public void readFrom(JSONObject is) throws JSONException {
		if (null == is) {
			return;
		}
		VC = is.optLong("VC");
		Status = is.optString("Status");

	}

	@Override
	public JSONObject writeTo(JSONObject os) throws JSONException {
		return null;
	}

}
