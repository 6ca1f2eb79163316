package com.fentenix.e.c;

import android.location.Location;

import com.fentenix.network2.DeviceContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计用设备信息
 */
public class DeviceInfo {
	private static DeviceInfo instance;
	private static boolean locationEnabled;

	public static synchronized DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	public static void setLocationEnabled(boolean enabled) {
		locationEnabled = enabled;
	}

	public JSONObject buildInfo() throws JSONException {
		DeviceContext ctx = DeviceContext.getInstance();
		JSONObject json = new JSONObject();
		json.put("deviceId", ctx.getDeviceFingerprint());
		json.put("model", ctx.getModel());
		json.put("manufacturer", ctx.getManufacturer());
		json.put("os", ctx.getOsVersion());
		json.put("resolution", ctx.getScreenResolution());
		json.put("network", ctx.getDeviceKey());
		json.put("operator", ctx.getOperatorName());
		json.put("timezone", ctx.getTimeZoneName());
		if (locationEnabled) {
			Location location = ctx.getLastLocation();
			if (location != null) {
				json.put("location", location.getLatitude() + "," + location.getLongitude());
			}
		}
		return json;
	}
}
