/*
 * Reads one recharge option from JSON, its amount and whether it is preselected; a missing amount
 * gives 0 and a missing flag gives false. Nothing is encoded.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeSelectsSchema extends ABSIO {

	public long Rechr;// 充值点

	public boolean Selected;// 是否被选中

	@Override
	public void readFrom(JSONObject is) throws JSONException {
		if (null == is) {
			return;
		}

		Rechr = is.optLong("Rechr");
		Selected = is.optBoolean("Selected", false);

	}

	@Override
	public JSONObject writeTo(JSONObject os) throws JSONException {
		return null;
	}

}
