package com.fentenix.interfaces.bean;

import android.content.Context;

import com.fentenix.IPayApp;

/**
 * 收银台配置版本: 服务器下发的配置版本号, 未保存过时为"-1"
 */
public class PayConfigHelper {

	private static PayConfigHelper instance;

	public static synchronized PayConfigHelper getInstance() {
		if (instance == null) {
			instance = new PayConfigHelper();
		}
		return instance;
	}

	public String getCfgVersion() {
		Context context = IPayApp.getInstance().getContext();
		if (context == null) {
			return "-1";
		}
		return context.getSharedPreferences("fentenix_config", Context.MODE_PRIVATE).getString("config_version", "-1");
	}

	public void destroy() {
		instance = null;
	}
}
