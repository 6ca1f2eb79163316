/*
 * Builds the login request body: the current TT from CashierPricing, then terminal info and the
 * login fields of the LoginBean given at construction; the whole request is logged.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.authentactor.LoginBean;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.interfaces.network.protocol.schemas.LoginSchema;
import com.fentenix.interfaces.network.protocol.schemas.TerminalInfo_Schema;
import com.fentenix.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReq extends Request {

	private TerminalInfo_Schema terminalInfo;
	private final LoginSchema loginSchema;

	public LoginReq(LoginBean loginBean) {
		terminalInfo = new TerminalInfo_Schema();
		loginSchema = new LoginSchema(loginBean);
	}

	@Override
	protected JSONObject buildRequest(JSONObject jsonObject) {
		
		if(jsonObject == null){
			return null;
		}
		
		JSONObject jsonObjectRequestBody = new JSONObject();
		
		try {
			// TT is put without a check, and org.json's put removes the key when the value is
			// null, so a missing TT just drops the field.
			jsonObjectRequestBody.put("TT", CashierPricing.getInstance().getTT());
			// The object returned by terminalInfo.writeTo is passed on to loginSchema.writeTo, and
			// that result is placed under BODY_KEY.
			JSONObject jsonObjectBaseRequest = this.terminalInfo.writeTo(jsonObjectRequestBody);
			JSONObject test = this.loginSchema.writeTo(jsonObjectBaseRequest);
			jsonObject.put(BODY_KEY, test);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Logger2.debug("LoginReq", "Login Request", jsonObject.toString());
		
		return jsonObject;
	}
}
