/*
 * Base screen for the payment UI: on creation it drops the title bar, sets orientation from a
 * device code and registers with ActivityManager so it can be finished in bulk. A screen rebuilt
 * from saved state finishes at once instead of showing. It also offers helpers to tear down all
 * payment state, hide the keyboard, show centered toasts and size dialogs.
 */
package com.fentenix.interfaces.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.fentenix.IPayApp;
import com.fentenix.image.PayDataCleaner;
import com.fentenix.log.Logger2;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.utils.DeviceUtil;
import com.fentenix.utils.TaskManager;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.ToastUtil2;

@SuppressLint("NewApi")
public class BaseActivity extends Activity {
	
	private static final String TAG = BaseActivity.class.getName();
	protected PreferencesHelper preferencesHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before any content is set, which window features require.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// The isCreated flag exists only if onSaveInstanceState ran, so a recreated instance
		// finishes immediately; the early return means it is never registered and
		// preferencesHelper stays null.
		if (savedInstanceState != null) {
			boolean isCreated = savedInstanceState.getBoolean("isCreated");
			if (isCreated) {
				Logger2.debug(TAG, TAG + "=======Memory recovery==========");
				finish();
				return;
			}
		}
		
        int direction = DeviceUtil.getScreenOrientation(this);
        // Code 0 requests landscape, 6 sensor-driven landscape, and any other value portrait.
        switch (direction) {
			case 0:{
		      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			   break; 
			case 6:{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
				break;
			default: {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
				break;
		}
		preferencesHelper = new PreferencesHelper(this);
		ActivityManager.getInstance().addActivity(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isCreated", true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Records the analytics exit, finishes every tracked screen, then clears the cached account,
	 * view, pricing, config, image and task state before releasing the app object.
	 */
	public void finishFullPyaHub() {
		
		Analytics.onExit();
		ActivityManager.getInstance().finishAllActivity();
		AccountCacheHelper.getInstance().destroy();
		ViewInfoCache.getInstance().destroy();
		CashierPricing.getInstance().destroy();
		PayConfigHelper.getInstance().destroy();
		PayDataCleaner.getInstance().clearInstance();
		TaskManager.getInstance().release();
		
		IPayApp.getInstance().release();
	}
	
	/**
	 * Does nothing when no view holds focus, because the window token comes from the focused view.
	 */
	public void closedSoftKeyBoard() {
		if (getCurrentFocus() != null) {
			((InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(BaseActivity.this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void showToastAtCenter(String text) {
		if(!TextUtils.isEmpty(text)) { 
			ToastUtil2.showAtCenter(getApplicationContext(), text);
		}
	} 
	
	/**
	 * Example: portrait 1080x1920 with margin 40 gives 1080 - 80 = 1000; portrait 720x1280 gives
	 * 720 - 40 = 680; any landscape request gives half the width, such as 1920 / 2 = 960, ignoring
	 * the margin.
	 */
	protected int getDialogWidth(int margin)
	{
		Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int x = dm.widthPixels;
        int y = dm.heightPixels;
        Logger2.debug(TAG, "widthPixels = " + x + ", heightPixels = " + y);
        if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        {
            if(1920 == y) { 
            	x = x - (margin * 2);
            }else { 
            	x = x - (margin);
            }
        }
        else{
        	x = x / 2;
        }
        
        return x;
	}
	
}
