/*
 * Builds the session-start request body from the CPOrder value, the cached config version,
 * terminal info and login data, and marks the outer request with "E" set to "01".
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.interfaces.network.protocol.schemas.LoginSchema;
import com.fentenix.interfaces.network.protocol.schemas.TerminalInfo_Schema;
import com.fentenix.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class BegSessionRequest extends Request {
	
	private static final String TAG = BegSessionRequest.class.getSimpleName();
	private String cpOrder;
	private TerminalInfo_Schema terminalInfo = new TerminalInfo_Schema();
	private LoginSchema loginSchema = new LoginSchema();
	
	public BegSessionRequest(String cpOrder) {
		this.cpOrder = cpOrder;
	}

	@Override
	protected JSONObject buildRequest(JSONObject jsonObject) {
		
		if(jsonObject == null){
			return null;
		}
		
		JSONObject jsonObjectRequestBody = new JSONObject();
		
		try {
			jsonObjectRequestBody.put("CPOrder", this.cpOrder);
			String cfgVersion=PayConfigHelper.getInstance().getCfgVersion();
			// "-1" stands for no config version, and in that case CfgVer is left out.
			if (!"-1".equals(cfgVersion)) {
				jsonObjectRequestBody.put("CfgVer", cfgVersion);
			}

			// The body passes through two writers in turn: the object returned by
			// terminalInfo.writeTo is handed to loginSchema.writeTo, and that result becomes the
			// body.
			JSONObject jsonObjectBaseRequest = this.terminalInfo.writeTo(jsonObjectRequestBody);
			JSONObject test = this.loginSchema.writeTo(jsonObjectBaseRequest);
			jsonObject.put(BODY_KEY, test);

			// "E" goes on the outer object beside the body, not inside it.
			jsonObject.put("E","01");
		} catch (JSONException e) {
			// A JSONException is only printed; the object is still logged and returned, possibly
			// without its body.
			e.printStackTrace();
		}

		Logger2.debug(TAG, "BegSession Request", jsonObject.toString());
		
		return jsonObject;
	}
}
