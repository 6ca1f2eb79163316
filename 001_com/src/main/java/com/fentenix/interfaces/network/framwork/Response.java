package com.fentenix.interfaces.network.framwork;

import org.json.JSONObject;

/**
 * 应答基类: 报文为 {"Code":返回码, "Msg":描述, "Data":数据}
 */
public abstract class Response {

	protected ABSHeader mHeader = new ABSHeader();

	public ABSHeader getmHeader() {
		return mHeader;
	}

	public abstract void bodyReadFrom(JSONObject jsonobject);

	/**
	 * 解析应答报文, 报文为空或解析失败时返回null
	 */
	public static <T extends Response> T decodeJson(Class<T> cls, JSONObject json) {
		if (json == null) {
			return null;
		}
		try {
			T response = cls.newInstance();
			response.mHeader.readFrom(json);
			response.bodyReadFrom(json);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
