package com.fentenix.utils;

/**
 * 网络类型
 */
public enum NetworkType {
	NONE("none"), WIFI("wifi"), MOBILE_2G("2g"), MOBILE_3G("3g"), MOBILE_4G("4g"), OTHERS("others");

	private final String name;

	NetworkType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
