/*
 * Builds the registration body: TT when the cashier has one, then terminal info, then the
 * registration fields from the RegisterBean handed to RegSchema at construction.
 */
package com.fentenix.interfaces.network.protocol.request;

import android.text.TextUtils;

import com.fentenix.interfaces.bean.RegisterBean;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.interfaces.network.protocol.schemas.RegSchema;
import com.fentenix.interfaces.network.protocol.schemas.TerminalInfo_Schema;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterReq extends Request {
	
	private TerminalInfo_Schema terminalInfo = new TerminalInfo_Schema();
	private final RegSchema regSchema;
	
	public RegisterReq(RegisterBean registerBean) {
		this.regSchema = new RegSchema();
		this.regSchema.setRegisterBean(registerBean);
	}

	@Override
	protected JSONObject buildRequest(JSONObject jsonObject) {
		if(jsonObject == null){
			return null;
		}
		
		JSONObject jsonObjectRequestBody = new JSONObject();
		
		try {
			if (!TextUtils.isEmpty(CashierPricing.getInstance().getTT())) {
				jsonObjectRequestBody.put("TT", CashierPricing.getInstance().getTT());
			}
			JSONObject jsonObjectBaseRequest = this.terminalInfo.writeTo(jsonObjectRequestBody);
			// regSchema.writeTo receives the object returned by terminalInfo.writeTo, and its
			// result is placed under BODY_KEY.
			JSONObject test = this.regSchema.writeTo(jsonObjectBaseRequest);
			jsonObject.put(BODY_KEY, test);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike LoginReq, nothing is logged here.
		return jsonObject;
	}
}
