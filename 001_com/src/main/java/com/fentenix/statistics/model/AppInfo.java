package com.fentenix.statistics.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计用应用信息
 */
public class AppInfo {
	private final String name;
	private final String packageName;
	private final String versionCode;
	private final String installTime;
	private final String signature;

	public AppInfo(String name, String packageName, String versionCode, String installTime, String signature) {
		this.name = name;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.installTime = installTime;
		this.signature = signature;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("package", packageName);
		json.put("versionCode", versionCode);
		json.put("installTime", installTime);
		json.put("signature", signature);
		return json;
	}
}
