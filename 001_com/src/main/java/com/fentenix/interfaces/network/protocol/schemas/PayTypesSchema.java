/*
 * Decodes one payment type from server JSON: ID, key, name, price, recharge rate, extra data,
 * block text, a nested Desc object and a pay limit. PayLimitParser turns the RechrRate and
 * PayLimit strings into an int and a PayLimit, and contains checks amounts against that limit.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.utils.paylimit.PayLimit;
import com.fentenix.utils.paylimit.PayLimitParser;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTypesSchema extends ABSIO {

	public Integer ID;

	public String Key;

	public String Name;

	public long Price;

	public int RechrRate;

	public PayLimit payLimitData;

	public String PayEx;

	public String Block;
	
	public DescSchema Desc;

	@Override
	public void readFrom(JSONObject is) throws JSONException {
		if (null == is) {
			return;
		}

		// optInt returns 0 for a missing ID and is autoboxed, so ID is never null after readFrom
		// even though it is an Integer.
		ID = is.optInt("ID");
		Key = is.optString("Key");
		Name = is.optString("Name");
		Price = is.optLong("Price");
		String rechr=is.optString("RechrRate");
		String payLimit=is.optString("PayLimit");
		PayEx = is.optString("PayEx");
		// decodeSchema comes from the base class; it receives null when Desc is absent, because
		// optJSONObject returns null in that case.
		Desc=(DescSchema) decodeSchema(DescSchema.class, is.optJSONObject("Desc"));
		Block=is.optString("Block");
		RechrRate = PayLimitParser.parseIntValue(rechr);

		payLimitData = PayLimitParser.parseLimit(payLimit);
	}

	@Override
	public JSONObject writeTo(JSONObject os) throws JSONException {
		if (null == os) {
			return null;
		}

		return null;
	}

	/**
	 * Without a valid parsed limit every amount is rejected.
	 */
	public boolean contains(int num) {
		if (payLimitData != null && payLimitData.isValid()) {
			return payLimitData.contains(num);
		}
		return false;
	}

}
