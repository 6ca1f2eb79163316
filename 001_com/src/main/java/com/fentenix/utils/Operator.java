package com.fentenix.utils;

/**
 * 运营商, 由IMSI的MCC+MNC判断
 */
public enum Operator {
	NONE, CHINA_MOBILE, CHINA_UNICOM, CHINA_TELECOM, OTHERS;

	public static Operator fromSubscriberId(String imsi) {
		if (imsi == null || imsi.length() < 5) {
			return NONE;
		}
		String mccMnc = imsi.substring(0, 5);
		if ("46000".equals(mccMnc) || "46002".equals(mccMnc) || "46004".equals(mccMnc) || "46007".equals(mccMnc)) {
			return CHINA_MOBILE;
		}
		if ("46001".equals(mccMnc) || "46006".equals(mccMnc) || "46009".equals(mccMnc)) {
			return CHINA_UNICOM;
		}
		if ("46003".equals(mccMnc) || "46005".equals(mccMnc) || "46011".equals(mccMnc)) {
			return CHINA_TELECOM;
		}
		return OTHERS;
	}
}
