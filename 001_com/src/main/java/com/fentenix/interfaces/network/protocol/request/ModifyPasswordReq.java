/*
 * Builds the change-password body from the new password, the verification code and phone number
 * held in a RegisterBean, and the current TT. Each field is added only when non-empty, so with
 * every input empty the body is {}.
 */
package com.fentenix.interfaces.network.protocol.request;

import android.text.TextUtils;

import com.fentenix.interfaces.Cryptor.AesKeyCryptor;
import com.fentenix.interfaces.bean.RegisterBean;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码Request
 */
public class ModifyPasswordReq extends Request {
	
	private String newPassword;
	private RegisterBean registerBean;

	public ModifyPasswordReq(String newPassword, RegisterBean registerBean) {
		this.newPassword = newPassword;
		this.registerBean = registerBean;
	}

	@Override
	protected JSONObject buildRequest(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		JSONObject jsonObjectRequestBody = new JSONObject();
		try {
			if (!TextUtils.isEmpty(newPassword)) {
				// The new password is sent only after passing through AesKeyCryptor.encodePwd.
				jsonObjectRequestBody.put("NewPwd",
						AesKeyCryptor.encodePwd(newPassword));
			}

			// A null registerBean only leaves out VCode and Phone; the request is still built.
			if (registerBean != null) {
				if (!TextUtils.isEmpty(registerBean.getVCode())) {
					jsonObjectRequestBody.put("VCode", registerBean.getVCode());
				}
				if (!TextUtils.isEmpty(registerBean.getLName())) {
					// The phone number is taken from the bean's LName.
					jsonObjectRequestBody.put("Phone", registerBean.getLName());
				}
			}
			
			// getTT() is called twice, so the value checked and the value sent come from separate
			// calls.
			if (!TextUtils.isEmpty(CashierPricing.getInstance().getTT())) {
				jsonObjectRequestBody.put("TT", CashierPricing.getInstance().getTT());
			}

			jsonObject.put(BODY_KEY, jsonObjectRequestBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
