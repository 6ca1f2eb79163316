/*
 * Serializable holder for a token and openid pair, both defaulting to empty strings.
 */
package com.lorrelix.pay.sdk.library.modle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserBean implements Serializable {

	@SerializedName("token")
	public String token = "";
	@SerializedName("openid")
	public String openid = "";

}
