package com.fentenix.interfaces.confighelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 收银台配置(fentenix_config)读写
 */
public class PreferencesHelper {

	private final SharedPreferences preferences;

	public PreferencesHelper(Context context) {
		preferences = context.getSharedPreferences("fentenix_config", Context.MODE_PRIVATE);
	}
}
