package com.fentenix.e.c;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计报文头: SDK版本、系统、应用与上报类型
 */
public class HeaderInfo {
	private final String version;
	private final String sdkVersion;
	private final String systemInfo;
	private final String appId;
	private final String type;
	private final int platId;

	public HeaderInfo(String version, String sdkVersion, String systemInfo, String appId, String type, int platId) {
		this.version = version;
		this.sdkVersion = sdkVersion;
		this.systemInfo = systemInfo;
		this.appId = appId;
		this.type = type;
		this.platId = platId;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("version", version);
		json.put("sdkVersion", sdkVersion);
		json.put("system", systemInfo);
		json.put("appId", appId);
		json.put("type", type);
		json.put("platId", platId);
		return json;
	}
}
