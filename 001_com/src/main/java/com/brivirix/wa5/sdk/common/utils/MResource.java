package com.brivirix.wa5.sdk.common.utils;

import android.content.Context;

/**
 * 按名称查找宿主应用的资源 id
 */
public class MResource {
	public static int getArray(Context context, String name) {
		return context.getResources().getIdentifier(name, "array", context.getPackageName());
	}
}
