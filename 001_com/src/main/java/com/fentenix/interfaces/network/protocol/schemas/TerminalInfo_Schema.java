/*
 * Adds a TInfo object describing the device to an outgoing request. It holds subscriber and device
 * identifiers, MAC, network type, model and OS version read from the IPayApp singleton, plus the
 * app version from ABSHeader.Version. Nothing is decoded from responses.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.IPayApp;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端信息模式
 */
public class TerminalInfo_Schema extends ABSIO {

	@Override
	public void readFrom(JSONObject is) throws JSONException {

	}

	@Override
	public JSONObject writeTo(JSONObject os) throws JSONException {
		if (null == os) {
			return null;
		}
		JSONObject jo = new JSONObject();
		IPayApp app = IPayApp.getInstance();
		// getImsi is called statically, while the other values come from the instance.
		jo.put("IMSI", IPayApp.getImsi());
		jo.put("imei", app.getImei());
		jo.put("AndroidID", app.getAndroidId());
		jo.put("Mac", app.getMac());
		jo.put("NetType", app.getNetType());
		jo.put("Model", app.getModel());
		jo.put("OsVer", app.getOsVersion());
		jo.put("AppVer", ABSHeader.Version);
		os.put("TInfo", jo);
		return os;
	}

}
