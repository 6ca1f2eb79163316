package com.lorrelix.pay.sdk.library.modle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

	@SerializedName("appid")
	public String appid = "";
	@SerializedName("token")
	public String token = "";
	@SerializedName("openid")
	public String openid = "";
	@SerializedName("account")
	public String account = "";
	@SerializedName("mobile")
	public String mobile = "";
	@SerializedName("nickname")
	public String nickName = "";
	@SerializedName("avatar")
	public String avatar = "";
	@SerializedName("bcoin")
	public int bcoin = 0;
	@SerializedName("isChecked")
	public Boolean isChecked = false;

	public User(boolean isCheckedSave){
		this.isChecked = isCheckedSave;
	}

	public User(){
	}
}
