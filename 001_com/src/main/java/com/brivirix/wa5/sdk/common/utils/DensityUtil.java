package com.brivirix.wa5.sdk.common.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {
	public static int convertDIP2PX(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
