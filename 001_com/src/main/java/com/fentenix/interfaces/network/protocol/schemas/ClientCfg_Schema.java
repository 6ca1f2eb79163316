/*
 * Reads six client configuration strings, such as the config version, help URL, icon, phone number
 * and unit, from server JSON. Each absent key becomes an empty string through optString, and a
 * null object leaves all fields unchanged. writeTo produces nothing, so this schema is only
 * decoded.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientCfg_Schema extends ABSIO{
	
	public String QQ;
	public String cfgversion;
	public String helpURL;
	public String icon;
	public String tel;
	public String unit;
	
	@Override
	public void readFrom(JSONObject is) throws JSONException {
		if(null == is){
			return;
		}
		QQ=is.optString("QQ");
		cfgversion=is.optString("cfgversion");
		helpURL=is.optString("helpURL");
		icon=is.optString("icon");
		tel=is.optString("tel");
		unit=is.optString("unit");

	}

	@Override
	public JSONObject writeTo(JSONObject os) throws JSONException {
		return null;
	}

}
