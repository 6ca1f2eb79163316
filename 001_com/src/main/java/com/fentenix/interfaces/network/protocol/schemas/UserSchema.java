package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户信息
 */
public class UserSchema extends ABSIO {

	public String LName;// 登录名
	public String TempToken;// 临时令牌
	public String Voucher;// 免密登录凭证
	public long UID;// 用户ID
	public long VExpire;// 凭证有效期

	@Override
	public void readFrom(JSONObject is) throws JSONException {
		if (null == is) {
			return;
		}
		LName = is.optString("LName");
		TempToken = is.optString("TempToken");
		Voucher = is.optString("Voucher");
		UID = is.optLong("UID");
		VExpire = is.optLong("VExpire");
	}

	@Override
	public JSONObject writeTo(JSONObject os) throws JSONException {
		return null;
	}
}
