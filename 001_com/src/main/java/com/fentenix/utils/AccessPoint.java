package com.fentenix.utils;

import java.util.Locale;

/**
 * 移动网络接入点(APN)
 */
public enum AccessPoint {
	NONE, CMNET, CMWAP, UNINET, UNIWAP, WONET, WOWAP, CTNET, CTWAP, OTHERS;

	public static AccessPoint fromApnName(String apnName) {
		if (apnName == null || apnName.length() == 0) {
			return NONE;
		}
		String name = apnName.toUpperCase(Locale.US);
		for (AccessPoint point : values()) {
			if (point != NONE && point != OTHERS && name.startsWith(point.name())) {
				return point;
			}
		}
		return OTHERS;
	}

	public static AccessPoint fromApn(String apnName) {
		return fromApnName(apnName);
	}
}
