/*
 * Reads the SID and Expire strings from a server JSON object; a null object leaves both fields
 * unchanged, and a missing key gives an empty string because optString is used.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthSchema extends ABSIO {

	public String SID;

	public String Expire;

	@Override
	public void readFrom(JSONObject is) throws JSONException {
		if (null == is) {
			return;
		}
		SID = is.optString("SID");
		Expire = is.optString("Expire");

	}

	@Override
	public JSONObject writeTo(JSONObject os) throws JSONException {
		return null;
	}

}
