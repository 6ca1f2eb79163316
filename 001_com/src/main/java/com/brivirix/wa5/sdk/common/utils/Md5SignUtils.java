package com.brivirix.wa5.sdk.common.utils;

import com.lorrelix.pay.sdk.publish.util.CommonUtils;

/**
 * 请求签名：md5(参数串 + "&key=" + APP_KEY)，小写十六进制
 */
public class Md5SignUtils {
	public static String Third_MD5_Sign(String params, String key) {
		return CommonUtils.md5(params + "&key=" + key);
	}
}
