/*
 * Runs the forgot-password step of the shared login dialog by showing the retrieve-password panel,
 * hiding the rest, and gating the SMS-code and next-step buttons on an 11-character number
 * accepted by DeviceUtil.isPhoneNumber and a 6-character code. A single lazily built instance is
 * shared; attach pulls the dialog, root view, RegisterBean and callback from LoginDialog before
 * drawing the page. The code button calls sendRetrieveSmsCode and starts the inherited countdown
 * on OK or Wait, while next-step copies phone and code into the bean and calls
 * verifyRetrieveSmsCode, opening the reset-password page on OK.
 */
package com.fentenix.account.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.IPayApp;
import com.fentenix.account.auth.core.AuthPageNavigator;
import com.fentenix.account.auth.core.service.AuthService;
import com.fentenix.interfaces.bean.RegisterBean;
import com.fentenix.interfaces.network.protocol.response.SendSmsCodeRep;
import com.fentenix.interfaces.network.protocol.response.VerifyPhoneSmsCodeRep;
import com.fentenix.interfaces.network.protocol.schemas.VerifySchema;
import com.fentenix.log.Logger2;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.DeviceUtil;
import com.fentenix.utils.ToastUtil2;

import org.json.JSONObject;

public class RetrievePasswordController extends BaseAuthPage implements View.OnClickListener {
	private static final String LOG_TAG = RegisterController.class.getSimpleName();
	/**
	 * Built on the first getInstance call and reset to null in cancelCountdown, so the views bound
	 * in showLayout live only until the countdown is cancelled.
	 */
	private static RetrievePasswordController instance;
	/**
	 * Shared bean from LoginDialog; onClick fills in its phone number and code, and the
	 * reset-password page is started with this same object.
	 */
	private RegisterBean registerBean;
	
	private TextView titleView;
	private EditText phoneInput;
	private EditText codeInput;
	private TextView nextButton;

	private RetrievePasswordController(){}
	
	/**
	 * Synchronized so concurrent first calls cannot create two separate controllers.
	 */
	public static synchronized RetrievePasswordController getInstance(){
		if(instance == null){
			instance = new RetrievePasswordController();
		}
		return instance;
	}
	
	/**
	 * Has to be called before anything is shown: showLayout does nothing while rootView is null,
	 * and context, dialog and callback are all taken from LoginDialog here.
	 */
	public void attach(Context context) {
		this.context = context;
		this.dialog = LoginDialog.getInstance().getDialog();
		this.registerBean = LoginDialog.getInstance().getRegisterBean();
		this.rootView = LoginDialog.getInstance().getView();
		this.callback = LoginDialog.getInstance().getCallback();
		showLayout();
	}

	@Override
	protected void showLayout() {
		if(rootView == null){
			return ;
		}
		rootView.findViewById(ResourceUtil.getId(context, "rl_login_layout")).setVisibility(View.GONE);
		rootView.findViewById(ResourceUtil.getId(context, "rl_register_layout")).setVisibility(View.GONE);
		rootView.findViewById(ResourceUtil.getId(context, "rl_set_password_layout")).setVisibility(View.GONE);
		rootView.findViewById(ResourceUtil.getId(context, "rl_modify_password_layout")).setVisibility(View.GONE);
		// Only the retrieve-password panel stays visible among the seven panels of the shared
		// view, so switching here from any other page hides whatever was showing.
		rootView.findViewById(ResourceUtil.getId(context, "rl_retrieve_password_layout")).setVisibility(View.VISIBLE);
		rootView.findViewById(ResourceUtil.getId(context, "rl_set_new_password_layout")).setVisibility(View.GONE);
		rootView.findViewById(ResourceUtil.getId(context, "rl_set_password_modify_layout")).setVisibility(View.GONE);
		
		rootView.findViewById(ResourceUtil.getId(context, "iv_retrieve_password_ui_close")).setOnClickListener(this);
		
		titleView = (TextView) rootView.findViewById(ResourceUtil.getId(context, "tv_retrieve_password_ui_title"));
		titleView.setText(context.getString(ResourceUtil.getStringId(context, "ipay_ui_login_find_pwd")));
		
		phoneInput = (EditText) rootView.findViewById(ResourceUtil.getId(context, "et_retrieve_password_ui_input_phone_number"));
		phoneInput.setHint(context.getString(ResourceUtil.getStringId(context, "ipay_ui_login_input_phone_num")));
		// The cap of 11 means a number is complete exactly when its length equals 11, which every
		// check in this page uses.
		phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		focusAndShowKeyboard(phoneInput);

		codeInput = (EditText) rootView.findViewById(ResourceUtil.getId(context, "et_retrieve_password_ui_input_verification_code"));
		codeInput.setHint(context.getString(ResourceUtil.getStringId(context, "ipay_ui_login_input_sms_num")));
		// Limits the code to the 6 characters the next-step checks expect.
		codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		
		codeButton = (TextView) rootView.findViewById(ResourceUtil.getId(context, "tv_retrieve_password_ui_verification_code"));
		// The idle label set here is the exact text the phone watcher looks for before it will
		// enable the button.
		codeButton.setText("点击获取");
		codeButton.setEnabled(false);
		codeButton.setOnClickListener(this);
		
		nextButton = (TextView) rootView.findViewById(ResourceUtil.getId(context, "tv_retrieve_password_ui_next_step"));
		
		String phoneNum = phoneInput.getText().toString();
		String code = codeInput.getText().toString();
		
		// A number already typed when the page reappears re-enables the code button only while the
		// inherited isRegisterCodeIdle flag shows no countdown in progress.
		if(!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11){
			if(isRegisterCodeIdle){
				codeButton.setText("点击获取");
				codeButton.setEnabled(true);
			}
		}
		
		// While counting down, the label shows the remaining seconds from countdownSeconds[0].
		if(!isRegisterCodeIdle){
			codeButton.setText(context.getString(ResourceUtil.getStringId(context, "ipay_sms_code_countdown"), String.valueOf(countdownSeconds[0])));
			nextButton.setEnabled(isRegisterCodeIdle);
		}
		
		// Starting state for next-step checks lengths only; e.g. an 11-character number and a
		// 6-character code enable it, while an empty code leaves it disabled.
		if(!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11
				&& !TextUtils.isEmpty(code) && code.length() == 6){
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}
		
		
		nextButton.setOnClickListener(this);
		
		// Each phone edit recomputes the code button: it is enabled only for a complete number
		// accepted by isPhoneNumber while the idle label is shown, so a running countdown keeps it
		// off.
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String phoneNum =phoneInput.getText().toString();
				String code = codeInput.getText().toString();
				
				if(!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11 
						&& DeviceUtil.isPhoneNumber(phoneNum)
						&&"点击获取".equals(codeButton.getText())){
					codeButton.setEnabled(true);
				}else{
					codeButton.setEnabled(false);
				}
				
				// Shortening a complete number while a full code is present disables next-step;
				// e.g. 10 characters plus a 6-character code.
				if(phoneNum.length() < 11){
					if(!TextUtils.isEmpty(code) && code.length() == 6){
						nextButton.setEnabled(false);

					}
				}
				
				// Turns next-step on once both fields are complete and the number is valid; this
				// block never turns it off.
				if(!TextUtils.isEmpty(code) && code.length() == 6 
						&& !TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11
						&&DeviceUtil.isPhoneNumber(phoneNum) ) {
					nextButton.setEnabled(true);
				}
				
				if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11  
						&&!DeviceUtil.isPhoneNumber(phoneNum)) {
					codeButton.setEnabled(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Code edits set next-step both ways: on for a 6-character code with a complete valid
		// number, off for anything else, e.g. a 5-character code.
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String phoneNum = phoneInput.getText().toString();
				String code = codeInput.getText().toString();
				
				if(!TextUtils.isEmpty(code) && code.length() == 6 
						&& !TextUtils.isEmpty(phoneNum)  && phoneNum.length() == 11
						&&DeviceUtil.isPhoneNumber(phoneNum)){
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
				}
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Close returns to LoginDialog's default layout instead of dismissing the dialog.
		if(id == ResourceUtil.getId(context, "iv_retrieve_password_ui_close")){
			LoginDialog.getInstance().showLayout();
		} else if(id == ResourceUtil.getId(context, "tv_retrieve_password_ui_verification_code")){
			// The cast requires context to be an Activity, otherwise ClassCastException; the
			// loading dialog is closed by requestSmsCode's early return or by either of its
			// callbacks.
			IPayLoadingDialog.showDialog((Activity)context, context.getString(ResourceUtil.getStringId(context, "ipay_ui_sending_request")));
			String tel = phoneInput.getText().toString();
			requestSmsCode(tel);
			Analytics.onEvent("forgetpw_get_code");
		} else if(id == ResourceUtil.getId(context, "tv_retrieve_password_ui_next_step")){
			IPayLoadingDialog.showDialog((Activity)context, context.getString(ResourceUtil.getStringId(context, "ipau_ui_check_sms_code")));
			String phoneNum = phoneInput.getText().toString();
			String code = codeInput.getText().toString();
			// Filled in before the request because verifyRetrieveSmsCode takes only the bean.
			registerBean.setLName(phoneNum);
			registerBean.setVCode(code);
			verifyRetrieveCode();
			Analytics.onEvent("forgetpw_check_phonenum");
		}
	}
	
	/**
	 * For a decoded reply with RetCode 0 and a verify schema, OK opens the reset-password page
	 * with the same bean and LoginDialog's callback; FAIL and Expired toast the server's Msg, and
	 * other values show nothing.
	 */
	private void verifyRetrieveCode() {
		AuthService.getInstance().verifyRetrieveSmsCode(registerBean, new AuthService.ResponseCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				IPayLoadingDialog.dismissDialog();
				Logger2.d(LOG_TAG, json.toString());
				

				VerifyPhoneSmsCodeRep authPhoneSmsCodeRep = (VerifyPhoneSmsCodeRep) VerifyPhoneSmsCodeRep.decodeJson(VerifyPhoneSmsCodeRep.class, json);
				// A reply that fails to decode is reported as a network-unavailable message, while
				// a nonzero RetCode shows the header's ErrMsg.
				if((authPhoneSmsCodeRep != null) && (authPhoneSmsCodeRep .getmHeader().RetCode == 0)){
					
					VerifySchema verifyUI = authPhoneSmsCodeRep .getVerifySchema();
					if(verifyUI != null){
						String result = verifyUI.Result;
						if("OK".equals(result)){
							AuthPageNavigator.startResetPassword(context, registerBean, LoginDialog.getInstance().getCallback());
						} else if("FAIL".equals(result)){ // 短信验证码比对失败
							ToastUtil2.show(context, verifyUI.Msg);
						}else if("Expired".equals(result)){ // 最后xx分钟重新发送
							ToastUtil2.show(context, verifyUI.Msg);
						}
						
					}else{
						ToastUtil2.showError(context, authPhoneSmsCodeRep.getmHeader().ErrMsg);
					}
					
				} else {
					String showMag;
					if(authPhoneSmsCodeRep != null){
						showMag=authPhoneSmsCodeRep.getmHeader().ErrMsg;
					}else{
						showMag=ResourceUtil.getString(IPayApp.getInstance().getContext(),"ipay_network_unconnent");
					}
					ToastUtil2.showError(context, showMag);
				}
			}
			
			@Override
			public void onFail(JSONObject json) {
				IPayLoadingDialog.dismissDialog();
				Logger2.d(LOG_TAG, json.toString());
				// When the dialog has a callback, transport failures are passed to it; otherwise a
				// generic network-failure toast is shown.
				if(callback != null){
					callback.onFail(json);
				}else{
					ToastUtil2.showError(context,
							context.getString(ResourceUtil.getStringId(context, "ipay_ui_net_failed")));
				}
			}
			
		});
	}
	
	private void requestSmsCode(String tel) {
		// Stops before any request when isPhoneNumber rejects the number, toasting a wrong-number
		// message and closing the loading dialog opened in onClick.
		if (!DeviceUtil.isPhoneNumber(tel)) {
			ToastUtil2.show(context,
					context.getString(ResourceUtil.getStringId(context, "ipay_ui_phonenumber_sms_wrong")));
			IPayLoadingDialog.dismissDialog();
			return;
		}
		AuthService.getInstance().sendRetrieveSmsCode(tel, new AuthService.ResponseCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				IPayLoadingDialog.dismissDialog();
				Logger2.d(LOG_TAG, "smsCode_json" + json.toString());

				SendSmsCodeRep sendSmsCodeRep = (SendSmsCodeRep) SendSmsCodeRep.decodeJson(SendSmsCodeRep.class, json);
				if( sendSmsCodeRep != null && sendSmsCodeRep.getmHeader().RetCode == 0){
					// Both OK and Wait start the countdown, sending a what=1 message with the
					// server's Wait value as arg1 to the inherited countdownHandler; other results
					// start none, but a non-empty Msg is still toasted.
					if("OK".equals(sendSmsCodeRep.Result) || "Wait".equals(sendSmsCodeRep.Result)){
						Message msg = countdownHandler.obtainMessage(1);
						msg.arg1 = sendSmsCodeRep.Wait;
						countdownHandler.sendMessage(msg);
					}
					
					String message = sendSmsCodeRep.Msg;
					if(!TextUtils.isEmpty(message)){
						ToastUtil2.show(context, message);
					}
				} else {
					String errMsg;
					if(sendSmsCodeRep != null){
						errMsg=sendSmsCodeRep.getmHeader().ErrMsg;
					}else{
						errMsg=ResourceUtil.getString(IPayApp.getInstance().getContext(),"ipay_network_unconnent");
					}
					ToastUtil2.showError(context,errMsg);
				}
			}
			
			@Override
			public void onFail(JSONObject json) {
				IPayLoadingDialog.dismissDialog();
				Logger2.d(LOG_TAG, "smsCode_json" + json.toString());
				
				if(callback != null){
					callback.onFail(json);
				}else{
					ToastUtil2.showError(context, 
							context.getString(ResourceUtil.getStringId(context, "ipay_ui_net_failed")));
				}
			}
		});
	}
	
	@Override
	public void cancelCountdown() {
		super.cancelCountdown();
		instance = null;
	}

}
