package com.fentenix.sdk.main;

import android.app.Activity;

import com.fentenix.IPayApp;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.protocol.request.BegSessionRequest;
import com.fentenix.ui.widget.IPayLoadingDialog;

public class SdkMainBegsession {

	private static SdkMainBegsession instance;

	public static synchronized SdkMainBegsession getInstance(){
		if(instance == null){
			instance = new SdkMainBegsession();
		}
		return instance;
	}

	private IPayResultCallback callback;

	/**
	 * Forwards the result, then drops this singleton and the account cache. The next getInstance
	 * returns a new object without the old callback.
	 */
	public void onPayResult(int resultcode, String errMsg, String transid) {
		if (callback != null) {
			callback.onPayResult(resultcode, errMsg, transid);
		}
		instance = null;
		AccountCacheHelper.getInstance().destroy();
	}

	/**
	 * prepare the account cache and start the session before calling the pay hub
	 * @param activity
	 * @param jsonstring
	 * @param callback
	 */
	public void onPreCallPayHub(Activity activity, String jsonstring, IPayResultCallback callback){
		// IPayApp is initialised before the account cache is read and the session request is sent,
		// and both rely on it.
		IPayApp.getInstance().init(activity);
		this.callback = callback;
		AccountCacheHelper.getInstance().getAccountList(activity);
		begSession(activity, jsonstring);
	}

	/**
	 * send begesession request to server
	 * @param activity
	 * @param jsonStr  the params the server needs
	 */
	public void begSession(final Activity activity, String jsonStr) {
		// --- show loadingDialog
		IPayLoadingDialog.showDialog(activity,"星付收银台加载中...");

		// The loading dialog is already showing at this point; the listener gets the activity so
		// it can act on the response.
		BegSessionRequest req = new BegSessionRequest(jsonStr);
		HttpReqTask.getInstance().begSession(req, new BegSessionListener(activity));

	}
}
