package com.brivirix.wa5.sdk.common.utils;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求默认头：标明客户端系统与应用
 */
public class HttpHeaderUtils {
	public static Map<String, String> getHeadersByDefault(Context context) {
		Map<String, String> headers = new HashMap<>();
		headers.put("User-Agent", "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; " + context.getPackageName());
		return headers;
	}
}
