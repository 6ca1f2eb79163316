package com.fentenix.utils.system;

import android.os.Build;

import com.fentenix.IPayApp;
import com.fentenix.utils.DeviceUtil;

/**
 * 终端信息: 渠道号与系统描述
 */
public class SystemInfo {

	public static String getAcId() {
		return DeviceUtil.getAcid(IPayApp.getInstance().getContext());
	}

	/** 系统描述: 机型_系统版本 */
	public static String getSystemInfo() {
		return Build.MODEL + "_" + Build.VERSION.RELEASE;
	}
}
