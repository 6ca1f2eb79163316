/*
 * Serializable response model whose token, openid, account and mobile come from same-named JSON
 * keys and default to empty strings.
 */
package com.lorrelix.pay.sdk.library.modle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserRsp implements Serializable {

	@SerializedName("token")
	public String token = "";
	@SerializedName("openid")
	public String openid = "";
	@SerializedName("account")
	public String account = "";
	@SerializedName("mobile")
	public String mobile = "";

}
