/*
 * Reads a notice's title and link URL from server JSON into public fields; missing keys give empty
 * strings, a null object leaves them unchanged, and nothing is encoded.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifySchema extends ABSIO{
	
	public String title;//通知公告内容
	public String url;//公告跳转地址
	
	@Override
	public void readFrom(JSONObject is) throws JSONException {
		if(null == is){
			return;
		}
		title=is.optString("title");
		url=is.optString("url");

	}

	@Override
	public JSONObject writeTo(JSONObject os) throws JSONException {
		return null;
	}

}
