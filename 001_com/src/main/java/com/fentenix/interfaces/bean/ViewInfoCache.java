package com.fentenix.interfaces.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付方式展示信息缓存: 支付方式ID -> 提示文字
 */
public class ViewInfoCache {

	private static ViewInfoCache instance;
	private final Map shows = new HashMap();

	public static synchronized ViewInfoCache getInstance() {
		if (instance == null) {
			instance = new ViewInfoCache();
		}
		return instance;
	}

	public Map getAllShows() {
		return shows;
	}

	public void destroy() {
		instance = null;
	}
}
