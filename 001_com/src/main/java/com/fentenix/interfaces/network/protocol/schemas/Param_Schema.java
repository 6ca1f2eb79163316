/*
 * Carries one name/value parameter pair in both directions: readFrom fills it from JSON, and
 * writeTo puts both fields into the given object and returns that object.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数模式类
 */
public class Param_Schema extends ABSIO {

	public String ParamName;// 参数名称
	public String ParamValue;// 参数值

	public Param_Schema() {
	}

	public Param_Schema(String paramName, String paramValue) {
		ParamName = paramName;
		ParamValue = paramValue;
	}

	@Override
	public void readFrom(JSONObject is) throws JSONException {
		if (null == is) {
			return;
		}

		// has is checked before getString, so an absent key keeps the value set by the constructor
		// instead of throwing JSONException.
		if (is.has("ParamName"))
			ParamName = is.getString("ParamName");
		if (is.has("ParamValue"))
			ParamValue = is.getString("ParamValue");

	}

	@Override
	public JSONObject writeTo(JSONObject os) throws JSONException {
		if (null == os) {
			return null;
		}
		// org.json removes a key when it is put with a null value, so a null field is left out of
		// the output.
		os.put("ParamName", ParamName);
		os.put("ParamValue", ParamValue);
		return os;
	}

}
