/*
 * Base class for the charge and pay screens. Each instance hands its MessageHandler to
 * SdkMainPayHub on creation, and the login callbacks and openServiceCenter post numeric codes to
 * that handler. The handler runs on the looper of the thread that created the activity. It maps
 * each code to a reaction: a refresh through the subclass's onPayStateChanged, a toast, a dialog,
 * a return to the person center, opening ChargeActivity, or a full shutdown through
 * finishWithResult. onPayStateChanged also runs after any activity result.
 */
package com.fentenix.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.IPayApp;
import com.fentenix.account.auth.core.AuthPageNavigator;
import com.fentenix.image.PayDataCleaner;
import com.fentenix.interfaces.activity.ActivityManager;
import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.response.ErrorRsp;
import com.fentenix.log.Logger2;
import com.fentenix.sdk.main.SdkMainAccount;
import com.fentenix.sdk.main.SdkMainBegsession;
import com.fentenix.sdk.main.SdkMainPayHub;
import com.fentenix.sdk.main.WebActivity;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.ui.widget.IpayCommonDialog;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.TaskManager;
import com.fentenix.utils.ToastUtil2;

import org.json.JSONObject;

/**
 * @ClassName: PayBaseActivity
 * @Description: 充值、支付基类
 *
 */
public abstract class PayBaseActivity extends BaseActivity {
	private static final String TAG2 = PayBaseActivity.class.getSimpleName();
	/**
	 * Built at field initialization, so it binds to the creating thread's looper; handleMessage
	 * casts msg.obj to String, so every message must carry a String obj or none.
	 */
	protected MessageHandler handler = new MessageHandler(Looper
			.myLooper());
	protected int position =0;
	public void updatePosition(int position){
		this.position=position;
	}
	/**
	 * 登录成功、支付结果返回或页面返回后调用
	 */
	protected abstract void onPayStateChanged();

	


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SdkMainPayHub.getInstance().setHandler(handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger2.debug(TAG2, "requestCode:"+requestCode);
		// Runs for every request code and result code alike.
		onPayStateChanged();
	}
	
	
	public void account(final Activity activity) {
		AuthPageNavigator.login(activity, getDialogWidth(94),"login_ui",new IAuthCallback(){
			public void onFail(JSONObject jsonObject) {
				ErrorRsp rsp = (ErrorRsp) Response.decodeJson(ErrorRsp.class,
						jsonObject);
				if (rsp != null) {
					int retcode=rsp.getRetCode();
					String errorMsg=rsp.getErrorMsg();
					// Codes 5515 and 5521 go to the handler with the error text, where they end
					// the session; other failures only show a toast, and an empty message shows
					// nothing.
					if(retcode == 5515|| retcode == 5521){
						handler.obtainMessage(retcode, errorMsg).sendToTarget();
					}else{
						if(!TextUtils.isEmpty(errorMsg)){
							ToastUtil2.showCenter(activity, rsp.getErrorMsg());
						}
					}
				} else {
					// A failure body that does not decode falls back to the generic login-failure
					// text.
					ToastUtil2.showCenter(
							activity,
							activity.getString(ResourceUtil.getStringId(activity, "ipay_login_fail")));
				}
			
			}

			public void onSuccess(Response result) {
				if(result != null){
					SdkMainAccount.getInstance().updateAccount(activity,result);
				}
				// Posted even when result is null, so the screen refreshes through
				// onPayStateChanged either way.
				handler.obtainMessage(90100).sendToTarget();
			}
			
		});
		}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	 /**
	  * Flushes reports, then closes every activity and destroys the shared singletons. Only after
	  * that does it hand the result to SdkMainBegsession and finish this activity.
	  */
	 private void finishWithResult(final int responseCode, final String AppResp,final String msg) {
			Analytics.flushReports();
	        SdkMainPayHub.getInstance().onDestroy();
			ActivityManager.getInstance().finishAllActivity();
			AccountCacheHelper.getInstance().destroy();
			ViewInfoCache.getInstance().destroy();
			CashierPricing.getInstance().destroy();
			PayConfigHelper.getInstance().destroy();
			PayDataCleaner.getInstance().clearInstance();
			TaskManager.getInstance().clearTasks();
			IPayApp.getInstance().exit();
			SdkMainBegsession.getInstance().onPayResult(responseCode,AppResp, msg);
			this.finish();
	  }

	protected void openServiceCenter(){
		try {
			Intent intent = new Intent();
		      intent.putExtra("PARAM_URL", CashierPricing.getInstance().getHelpURL());
		      intent.putExtra("PARAM_TITLE", this.getString(ResourceUtil.getStringId(PayBaseActivity.this,"ipay_person_center_server_center")));
		      intent.setClass(this, WebActivity.class);
		      this.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			handler.obtainMessage(90502,getString(ResourceUtil.getStringId(this,
					"ipay_tips_android_mani_fest"))).sendToTarget();
		}
	}
	private void showMessageDialog(String message) {
		IpayCommonDialog.Builder customBuilder = new IpayCommonDialog.Builder(
				this);
		customBuilder
				.setMessageCenter(true)
				.setMessage(message)
				.setPositiveButton(
						getString(ResourceUtil.getStringId(this, "ipay_confirm")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								dialog.cancel();
							}
						});

		customBuilder.show();

	}
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(final Message msg) {
			String message  = (String) msg.obj;
			Bundle bundle = msg.getData();
			// AppResp is read from the bundle's AppResp string; it is used only as an argument to
			// finishWithResult.
			String AppResp="";
			if(bundle != null){
				AppResp = bundle.getString("AppResp");
			}
			// Codes not listed below are ignored.
			switch (msg.what) {
			case 90200:
				onPayStateChanged();
				break;
			case 5515:
			case 5521:
				showToastAtCenter(message);
				// 5515, 5521 and 6201 show a toast and then end the session, passing their own
				// code as the result.
				finishWithResult(msg.what,AppResp, message);
				break;
			case 6201:
				showToastAtCenter(message);
				finishWithResult(msg.what,AppResp, message);
				break;
			case 90100:
				onPayStateChanged();
				break;
			case 90500:
				// 90500 ends the session with result code 0 and shows no toast.
				finishWithResult(0,AppResp, message);
			break;
			case 90502:
				showToastAtCenter(message);
				onPayStateChanged();
				break;
			case 90503:
					showToastAtCenter(message);
				break;
			case 90504:
					showToastAtCenter(message);
				break;
			case 90601:{
				showMessageDialog(message);
			}
				break;
			case 90602:{
				showMessageDialog(message);
			}
				break;
				case 90300:
					// 90300 shows the fixed recharge-success text instead of msg.obj, then returns
					// to the person center.
					showToastAtCenter(getString(ResourceUtil.getStringId(PayBaseActivity.this,"ipay_recharge_success")));
					ActivityManager.getInstance().finishToPersonCenter();
					break;
				case 90301:
					showToastAtCenter(message);
					// Only this screen closes, unlike the codes that end the session.
					finish();
					break;
				case 90303: {
					Intent intent = new Intent();
					intent.setClass(PayBaseActivity.this, ChargeActivity.class);
					PayBaseActivity.this.startActivity(intent);
					break;
				}
			}
			
		}
	}

}
