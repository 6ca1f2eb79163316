package com.fentenix.statistics.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计用用户信息, 未知项为"N/A"
 */
public class UserInfo {
	private final String userId;
	private final String userName;
	private final String phone;
	private final String email;
	private final String gender;
	private final String age;

	public UserInfo(String userId, String userName, String phone, String email, String gender, String age) {
		this.userId = userId;
		this.userName = userName;
		this.phone = phone;
		this.email = email;
		this.gender = gender;
		this.age = age;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("userId", userId);
		json.put("userName", userName);
		json.put("phone", phone);
		json.put("email", email);
		json.put("gender", gender);
		json.put("age", age);
		return json;
	}
}
