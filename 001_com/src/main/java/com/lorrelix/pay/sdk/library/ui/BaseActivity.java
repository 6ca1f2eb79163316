/*
 * Base activity that keeps the application context, prepares the shared-preferences helper on
 * creation and fetches a Res instance lazily when a language is set.
 */
package com.lorrelix.pay.sdk.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.abc.def.ghi.Res;
import com.lorrelix.pay.sdk.library.common.BadamContant;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;

public class BaseActivity extends Activity {
	protected Context mContext;
	protected Res mResUtil;
	protected int LANG = BadamContant.LANG_TYPE_ZH;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores the application context, not the activity, so the reference stays valid beyond
		// this activity's lifetime.
		mContext = getApplicationContext();
		SharedPreferencesUtil.getInstance(this);
	}

	public void setLang(int lang){
		if (mResUtil == null){
			mResUtil = Res.getInstance(this);
		}
		mResUtil.setLang(lang);
	}

	public Intent newIntent(Class<? extends BaseActivity> clazz){
		return new Intent(this, clazz);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, a later setLang call goes through Res.getInstance again.
		mResUtil = null;
	}
}
