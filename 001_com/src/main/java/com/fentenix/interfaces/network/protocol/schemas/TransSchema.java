/*
 * Reads one transaction's ID, goods name, unit price, interface type and tip text from server
 * JSON. Missing keys give empty strings or 0, a null object leaves the fields unchanged, and
 * writeTo encodes nothing.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class TransSchema extends ABSIO {

	public String ID;// 交易ID号

	public String GName;// 商品名称

	public long Price;// 商品单价

	public String TT;// 交易接口类型

	public String Tip;// 交易提示信息

	@Override
	public void readFrom(JSONObject is) throws JSONException {
		if (null == is) {
			return;
		}

		ID = is.optString("ID");
		GName = is.optString("GName");
		Price = is.optLong("Price");
		Tip = is.optString("Tip");
		TT = is.optString("TT");

	}

	@Override
	public JSONObject writeTo(JSONObject os) throws JSONException {
		return null;
	}

}
