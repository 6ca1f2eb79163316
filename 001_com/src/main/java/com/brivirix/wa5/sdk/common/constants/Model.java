package com.brivirix.wa5.sdk.common.constants;

import com.lorrelix.pay.sdk.publish.SdkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器地址表：下单(reqeust)、查询(query)各三个备用地址，init 第4项为地址表版本
 * 地址取自服务器设置 SdkConfig.BASE_URL
 */
public class Model {

	private static Model instance;
	private final Map<String, String[]> arrays = new HashMap<>();

	private Model() {
		String base = SdkConfig.BASE_URL + "zpay/";
		arrays.put("reqeust", new String[]{base + "order?", base + "order?", base + "order?"});
		arrays.put("query", new String[]{base + "query?", base + "query?", base + "query?"});
		arrays.put("init", new String[]{base + "init?", base + "init?", base + "init?", "2018061214"});
	}

	public static synchronized Model getInstance() {
		if (instance == null) {
			instance = new Model();
		}
		return instance;
	}

	public String[] getStringArr(String key) {
		return arrays.get(key);
	}
}
