/*
 * Public entry points for the SDK. init validates its arguments, saves orientation and acid to the
 * fentenix_config preferences, stores the application context and app id in IPayApp and sends
 * activation and init analytics. startPay validates its arguments, drops calls that come within
 * 500 ms of the last accepted one, refreshes the analytics session and hands the order and
 * callback to SdkMainBegsession. init must run first so that IPayApp holds a context, which the
 * Alipay channel checks before paying.
 */
package com.fentenix.sdk.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.IPayApp;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.log.Logger2;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.system.SystemInfo;

import java.util.HashMap;
import java.util.Map;

public class FenteNix {

    /**
     * pay result is success
     */
	public static final int PAY_SUCCESS = 0;
	/**
     * pay reuslt is cancel
     */
	public static final int PAY_CANCEL = 2;
	/**
     * pay result is error
     */
	public static final int PAY_ERROR = 3;
	/**
	 * display horizontally
	 */
	public static final int LANDSCAPE = 0;
	/**
	 * display vertically
	 */
	public static final int PORTRAIT = 1;
	/**
	 * display horizontally following sensor direction
	 */
	public static final int SENSOR_LANDSCAPE = 6;

	/**
	 * Time of the last accepted startPay in epoch milliseconds; it is 0 until then, so the first
	 * call always passes.
	 */
	private static long lastPayTime = 0;

	/**
	 * SDK init method
	 * @param context context
	 * @param orientation display direction parameter
	 * @param appID application id
	 */
	public static void init(Activity context, int orientation, String appID) {
		init(context, orientation, appID, "");
	}

	/**
	 * SDK init method
	 * @param context context
	 * @param orientation display direction parameter
	 * @param appID application id
	 * @param acid acid, "999" is saved when empty
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void init(Activity context, int orientation, String appID, String acid) {

		Logger2.debug("FenteNix", "start call init interface!!");

		if(null == context){
			Logger2.error("FenteNix", "Activity is null ");
			return;
		}

		// Only 0, 1 and 6 are accepted; any other value shows a toast and stops init before
		// anything is saved.
		if(orientation != PORTRAIT && orientation != SENSOR_LANDSCAPE && orientation != LANDSCAPE){
			Toast.makeText(context, "param screenType is 0 、 1 、6", Toast.LENGTH_LONG).show();
			return ;
		}

		if(TextUtils.isEmpty(appID)){
			Toast.makeText(context, "appId can't be empty   ", Toast.LENGTH_LONG).show();
		    return ;
		}else{
		    Logger2.info("FenteNix", "appId : " + appID);
		}

		try{
		    // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, and a failure here is
		    // logged while init goes on.
		    SharedPreferences sp = context.getSharedPreferences("fentenix_config", 0);
		    SharedPreferences.Editor editor = sp.edit();
		    editor.putInt("mark_landscape", orientation);

		    // 未传入acid时保存默认值999
		    if(TextUtils.isEmpty(acid)){
		        editor.putString("acid", "999");
            }else{
                editor.putString("acid", acid);
            }

		    editor.commit();
		}catch(Exception e){
		    e.printStackTrace();
			Logger2.error("FenteNix", "screenType saved to sharedPreference failed。" + e.toString());
		}

		// The application context is stored rather than the activity.
		IPayApp.getInstance().setContext(context.getApplicationContext());
		IPayApp.getInstance().appId=appID;

		//上报激活信息
		Analytics.reportAppActive(context, ABSHeader.Version,ABSHeader.Version_SDK, SystemInfo.getSystemInfo(),
				appID, "gameinit", ABSHeader.PlatID);

		//更新Session
		Analytics.clearSession();

		Map<String,String> extra=new HashMap<String,String>();
		// Only PORTRAIT is reported as portrait; both LANDSCAPE and SENSOR_LANDSCAPE are reported
		// as landscape.
		if(PORTRAIT == orientation){
			extra.put("screenType","portrait");
		}else{
			extra.put("screenType","landscape");
		}
		Analytics.reportEvent("init", extra);
		Analytics.flushReports();
	}

    /**
     *  startPay method for All project，need pay order info, if the payment was successful then please query order status
     * @param activity
     * @param cpOrder  pay order info
     * @param callback Callback result
    */
    public static void startPay(Activity activity, String cpOrder, IPayResultCallback callback) {

        // A null activity only logs, and a null callback logs and shows a toast; an empty order is
        // the first case reported through the callback, as PAY_ERROR.
        if(null == activity){
            Logger2.error("FenteNix", "Activity is null ");
            return;
        }

        if (callback == null) {
        	Logger2.error("FenteNix", "startPay: callback can't be empty");
        	Toast.makeText(activity, "startPay -- IPayResultCallback is null ", Toast.LENGTH_SHORT).show();
        	return;
        }

        if(TextUtils.isEmpty(cpOrder)) {
        	Logger2.error("FenteNix", "startPay: Parameters cannot be empty");
        	callback.onPayResult(FenteNix.PAY_ERROR, "", "startPay: Parameters cannot be empty");
            return;
        }

        Logger2.debug("FenteNix", "pay parameters CpOrder: " + cpOrder);

        // 防止用户多次点击导致重复提交
        if(!allowSubmit()){
        	// A rejected repeat returns silently, and the callback gets no result for it.
        	Logger2.error("FenteNix", "Please do not repeat submit");
			return;
		}

        Logger2.debug("FenteNix", "startPay: -----start submit-----");
        Analytics.refreshSession();
        Analytics.reportEvent("call_startpay");

        SdkMainBegsession.getInstance().onPreCallPayHub(activity, cpOrder, callback);
    }

    /**
     * Accepts a call when more than 500 ms separate it from the last accepted one, and only then
     * moves lastPayTime. Example: accepted at t, a retry at t+300 is rejected and lastPayTime
     * stays t, so a try at t+600 passes. Math.abs also lets a call through if the clock moved back
     * more than 500 ms.
     */
    private static boolean allowSubmit(){
        try{
            long currentTime = System.currentTimeMillis();
            long offTime = Math.abs(currentTime - lastPayTime);
            if( offTime > 500 ){
                lastPayTime = currentTime;
                return true;
            }
        }catch (Exception e){
        	// Any exception lets the submission through.
        	return true;
		}

        return false;
    }
}
