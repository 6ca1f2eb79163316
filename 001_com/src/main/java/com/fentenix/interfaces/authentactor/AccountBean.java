/*
 * Holds one logged-in account and converts it to and from the JSON record that AccountCacheHelper
 * stores. parseJson overwrites only fields whose keys are present and non-null; toJson writes only
 * non-empty strings and non-zero expiries, and never writes loginToken or loginType.
 */
package com.fentenix.interfaces.authentactor;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBean {
	
	private int loginType;
	
	private String loginName;
	
	private String voucher;
	
	private String loginToken;
	
	private String userID;
	
	/**
	 * Text form of a timestamp; AccountCacheHelper fills it with epoch milliseconds.
	 */
	private String loginTime;
	
	private long voExpire;
	
	private long tExpire;
	
	/**
	 * Strings start empty and expiries at 0, which toJson treats as absent; loginType defaults to
	 * 100.
	 */
	public AccountBean(){
		loginType = 100;
		loginName = "";
		voucher = "";
		loginToken = "";
		userID = "";
		loginTime = "";
		voExpire = 0;
		tExpire = 0;
	}
	
	/**
	 * A null json leaves the bean unchanged; a present key of the wrong type throws JSONException,
	 * possibly after earlier fields have already been set.
	 */
	public void parseJson(JSONObject json) throws JSONException{
		if(json != null){
			if(!json.isNull("username")){
				loginName = json.getString("username");
			}
			
			if(!json.isNull("userdc")){
				voucher = json.getString("userdc");
			}
			
			if(!json.isNull("timemillions")){
				loginTime = json.getString("timemillions");
			}
			
			if(!json.isNull("LoginToken")){
				loginToken = json.getString("LoginToken");
			}
			
			if(!json.isNull("VoExpire")){
				voExpire = json.getLong("VoExpire");
			}
			
			if(!json.isNull("TExpire")){
				tExpire = json.getLong("TExpire");
			}
			
			if(!json.isNull("UserID")){
				userID = json.getString("UserID");
			}
		}
	}
	
	/**
	 * Example: loginName "a", voucher null and voExpire 0 give {"username":"a"}, because a null
	 * string counts as empty.
	 */
	public JSONObject toJson() throws JSONException{
		JSONObject json = new JSONObject();
		if(json != null){
			if(!TextUtils.isEmpty(loginName)){
				json.put("username", loginName);
			}
			
			if(!TextUtils.isEmpty(voucher)){
				json.put("userdc", voucher);
			}
			
			if (!TextUtils.isEmpty(loginTime)) {
				json.put("timemillions", loginTime);
			}
			
			// Zero is the unset marker, so an expiry of exactly 0 is never stored.
			if(voExpire != 0){
				json.put("VoExpire", voExpire);
			}
			
			if(tExpire != 0){
				json.put("TExpire", tExpire);
			}
			
			if(!TextUtils.isEmpty(userID)){
				json.put("UserID", userID);
			}
		}
		return json;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public long getVoExpire() {
		return voExpire;
	}

	public void setVoExpire(long voExpire) {
		this.voExpire = voExpire;
	}

	public long gettExpire() {
		return tExpire;
	}

	public void settExpire(long tExpire) {
		this.tExpire = tExpire;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
}
