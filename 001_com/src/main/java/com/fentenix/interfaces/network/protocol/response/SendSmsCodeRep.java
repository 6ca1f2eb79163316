/*
 * Reads the result, message and wait value of an SMS code request from the reply's "Data" object
 * into public fields.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;

import org.json.JSONObject;

public class SendSmsCodeRep extends Response {

	public String Result;
	public String Msg;
	public int Wait;

	@Override
	public void bodyReadFrom(JSONObject jsonobject) {
		if (jsonobject == null)
			return;
		
		JSONObject jObject = jsonobject.optJSONObject("Data");
		if (jObject == null)
		    return;

		// A missing key gives an empty string for Result and Msg, and 0 for Wait.
		Result = jObject.optString("Result");
		Msg = jObject.optString("Msg");// 成功或者失败的描述
		Wait = jObject.optInt("Wait");// 等待时间
	}

}
