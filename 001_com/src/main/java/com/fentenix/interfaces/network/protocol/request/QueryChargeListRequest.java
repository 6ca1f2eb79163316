/*
 * Builds the charge-list query body: an optional Rechr code, the config version unless it is "-1",
 * and terminal info written onto the same body. The full request is logged.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.interfaces.network.protocol.schemas.TerminalInfo_Schema;
import com.fentenix.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryChargeListRequest extends Request {
	
	private static final String TAG = QueryChargeListRequest.class.getSimpleName();
	private TerminalInfo_Schema terminalInfo = new TerminalInfo_Schema();
	/**
	 * 0 means no code and is what the no-argument constructor keeps; only values above 0 are sent,
	 * so 0 or a negative argument leaves Rechr out.
	 */
	private long rechargeCode = 0;
	
	public QueryChargeListRequest() {
		super();
	}
	
	public QueryChargeListRequest(long areaCode){
		this.rechargeCode = areaCode;
	}


	@Override
	protected JSONObject buildRequest(JSONObject jsonObject) {
		
		if(jsonObject == null){
			return null;
		}
		
		JSONObject jsonObjectRequestBody = new JSONObject();
		
		try {
			if(this.rechargeCode > 0){
				jsonObjectRequestBody.put("Rechr", this.rechargeCode);
			}
			String cfgVersion=PayConfigHelper.getInstance().getCfgVersion();
			if (!"-1".equals(cfgVersion)) {
				jsonObjectRequestBody.put("CfgVer", cfgVersion);
			}

			// Whatever terminalInfo.writeTo returns becomes the body.
			JSONObject jsonObjectBaseRequest = this.terminalInfo.writeTo(jsonObjectRequestBody);
			jsonObject.put(BODY_KEY, jsonObjectBaseRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger2.debug(TAG, "Query ChargeList Request", jsonObject.toString());
		
		return jsonObject;
	}
}
