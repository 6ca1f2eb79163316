package com.fentenix.interfaces.network.framwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * 协议数据对象基类: 从JSON读取、写入JSON
 */
public abstract class ABSIO implements Serializable {

	public abstract void readFrom(JSONObject is) throws JSONException;

	public abstract JSONObject writeTo(JSONObject os) throws JSONException;

	/**
	 * 由JSON对象解析出一个协议对象, 无数据或解析失败时返回null
	 */
	public static ABSIO decodeSchema(Class<? extends ABSIO> cls, JSONObject json) {
		if (json == null) {
			return null;
		}
		try {
			ABSIO schema = cls.newInstance();
			schema.readFrom(json);
			return schema;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 由JSON对象中key对应的数组解析出协议对象数组(类型为cls[]), 无数据时返回null
	 */
	public static Object decodeSchemaArray(Class<? extends ABSIO> cls, String key, JSONObject json) {
		if (json == null) {
			return null;
		}
		JSONArray array = json.optJSONArray(key);
		if (array == null) {
			return null;
		}
		Object schemas = Array.newInstance(cls, array.length());
		for (int i = 0; i < array.length(); i++) {
			Array.set(schemas, i, decodeSchema(cls, array.optJSONObject(i)));
		}
		return schemas;
	}
}
