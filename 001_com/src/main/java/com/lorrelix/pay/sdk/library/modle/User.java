/*
 * Serializable user record whose fields are mapped to JSON keys by Gson's SerializedName, so the
 * annotation values must match the payload, not the field names; for example, nickName is read
 * from "nickname".
 */
package com.lorrelix.pay.sdk.library.modle;

import android.text.TextUtils;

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
	/**
	 * This is a boxed Boolean that isChecked() unboxes, so it must be non-null whenever that
	 * getter runs.
	 */
	@SerializedName("isChecked")
	public Boolean isChecked = false;
	@SerializedName("display_name")
	private String displayName = "";
	@SerializedName("is_bind")
	public boolean isBind;
	@SerializedName("sex")
	public int sex;
	@SerializedName("born")
	public String born;

	public User(boolean isCheckedSave){
		this.isChecked = isCheckedSave;
	}

	public User(){
	}

	public void setChecked(boolean checked) {
		this.isChecked = checked;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Prefers account over nickName. Account "a1" yields "a1", and an empty or null account yields
	 * the nickname.
	 */
	public String getDisplayName() {
		if (TextUtils.isEmpty(account))
			return nickName;
		else
			return account;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppid() {
		return this.appid;
	}
}
