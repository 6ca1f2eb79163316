/*
 * Builds and shows the account login dialog and sends the typed credentials to the authentication
 * service. A caller invokes show, which stores the context, width, layout name and callback,
 * inflates the shared auth layout into a non-cancelable dialog, and then has showLayout reveal
 * only the login panel and wire its views. Text watchers enable the login button only while the
 * account has at least 4 characters and the password at least 6. A login click hides the keyboard,
 * shows a loading dialog and calls performLogin, whose reply closes the loading dialog and reports
 * to the stored callback or a toast. One shared instance lives until cancelCountdown clears it,
 * and sibling pages reach its dialog and root view through the getters.
 */
package com.fentenix.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.IPayApp;
import com.fentenix.account.auth.core.AuthPageNavigator;
import com.fentenix.account.auth.core.service.AuthService;
import com.fentenix.interfaces.authentactor.LoginBean;
import com.fentenix.interfaces.bean.RegisterBean;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.interfaces.network.protocol.response.LoginResponse;
import com.fentenix.log.Logger2;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.ToastUtil2;

import org.json.JSONObject;

public class LoginDialog extends BaseAuthPage implements
		View.OnClickListener {
	private static final String TAG = LoginDialog.class.getSimpleName();
	/**
	 * Shared instance returned by getInstance; cancelCountdown sets it back to null so the next
	 * getInstance builds a new one with fresh beans.
	 */
	private static LoginDialog instance;
	
	private EditText accountInput;
	private EditText passwordInput;
	private TextView loginButton;
	private TextView registerButton;

	/**
	 * Refilled from the input fields on each login attempt and reused across attempts.
	 */
	private LoginBean loginBean;
	/**
	 * Created once per instance and only handed out through getRegisterBean; nothing in this class
	 * reads or writes it.
	 */
	private RegisterBean registerBean;

	private LoginDialog() {
		registerBean = new RegisterBean();
		loginBean = new LoginBean();
	}
	
	/**
	 * Synchronized so two threads calling at once cannot both see null and create two instances.
	 */
	public synchronized static LoginDialog getInstance() {
		if (instance == null)
			instance = new LoginDialog();
		return instance;
	}

	/**
	 * state becomes the dialog window width, and loginLayoutName picks the variant: with a name
	 * other than "login_ui" or "switch_account_ui" the title keeps its inflated text and the
	 * forgot-password and register links get no listener, and a null name throws at the first
	 * equals call in showLayout.
	 */
	public void show(Context context, int state, String loginLayoutName, IAuthCallback callback) {
		this.context = context;
		this.state = state;
		this.callback = callback;
		this.loginLayoutName = loginLayoutName;
		
		// createDialog must come first, because showLayout does nothing while rootView is still
		// null.
		createDialog();
		showLayout();
	}
	
	@Override
	public void showLayout() {
		if (rootView == null)
			return;
		
		// One inflated layout holds all seven auth panels; showing only the login panel means this
		// works whichever panel a sibling page left visible in the shared root view.
		rootView.findViewById(
				ResourceUtil.getId(context,"rl_login_layout")).setVisibility(
				View.VISIBLE);
		rootView.findViewById(
				ResourceUtil.getId(context,"rl_register_layout")).setVisibility(
				View.GONE);
		rootView.findViewById(
				ResourceUtil.getId(context,"rl_set_password_layout")).setVisibility(
				View.GONE);
		rootView.findViewById(
				ResourceUtil.getId(context,"rl_modify_password_layout"))
				.setVisibility(View.GONE);
		rootView.findViewById(
				ResourceUtil.getId(context,"rl_retrieve_password_layout"))
				.setVisibility(View.GONE);
		rootView.findViewById(
				ResourceUtil.getId(context,"rl_set_new_password_layout"))
				.setVisibility(View.GONE);
		rootView.findViewById(
				ResourceUtil.getId(context,"rl_set_password_modify_layout"))
				.setVisibility(View.GONE);

		rootView.findViewById(ResourceUtil.getId(context,"iv_login_ui_close"))
				.setOnClickListener(this);

		// 标题栏
		TextView titleView = (TextView) rootView
				.findViewById(ResourceUtil.getId(context,"tv_login_ui_title"));
		if (loginLayoutName.equals("login_ui")) {
			titleView.setText(context.getString(ResourceUtil.getStringId(context,"ipay_ui_login")));
		} else if (loginLayoutName.equals("switch_account_ui")) {
			titleView.setText(context.getString(ResourceUtil.getStringId(context,"ipay_person_center_change_account")));
		}

		// 输入账号
		accountInput = (EditText) rootView
				.findViewById(ResourceUtil.getId(context,"et_login_ui_input_account"));
		accountInput.setHint(context.getString(ResourceUtil.getStringId(context,"ipay_ui_login_input_account")));
		// Caps the account at 24 characters; the login button additionally needs at least 4.
		accountInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(24) });
		focusAndShowKeyboard(accountInput);

		// 输入密码
		passwordInput = (EditText) rootView
				.findViewById(ResourceUtil.getId(context,"et_login_ui_input_password"));
		passwordInput.setHint(context.getString(ResourceUtil.getStringId(context,"ipay_ui_login_input_pwd")));
		passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(24) });
		passwordInput.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		// 登入
		loginButton = (TextView) rootView
				.findViewById(ResourceUtil.getId(context,"tv_login_ui_click_btn"));
		// Sets the starting button state with the same 4 and 6 character minimums as the watchers;
		// when reached through show the layout was just inflated, so both fields are empty and the
		// button starts disabled.
		String accountText = accountInput.getText().toString();
		String passwordText = passwordInput.getText().toString();
		if (!TextUtils.isEmpty(accountText) && accountText.length() >= 4
				&& !TextUtils.isEmpty(passwordText)
				&& passwordText.length() >= 6)
			loginButton.setEnabled(true);
		else
			loginButton.setEnabled(false);
		loginButton.setOnClickListener(this);

		// 忘记密码
		View forgetTextView = rootView
				.findViewById(ResourceUtil.getId(context,"tv_login_ui_forgot_password"));
		// In the switch-account variant this link and the register link are hidden and disabled,
		// so they cannot reach onClick.
		if (loginLayoutName.equals("login_ui")) {
			forgetTextView.setOnClickListener(this);
		} else if (loginLayoutName.equals("switch_account_ui")) {
			forgetTextView.setVisibility(View.GONE);
			forgetTextView.setEnabled(false);
		}

		// 注册按钮
		registerButton = (TextView) rootView
				.findViewById(ResourceUtil.getId(context,"tv_login_ui_register_account"));
		if (loginLayoutName.equals("login_ui")) {
			registerButton.setText(context
					.getString(ResourceUtil.getStringId(context,"ipay_ui_login_regist_account")));
			registerButton.setOnClickListener(this);
		} else if (loginLayoutName.equals("switch_account_ui")) {
			registerButton.setVisibility(View.GONE);
			registerButton.setEnabled(false);
		}

		// 监听文本框的变化
		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String accountText = accountInput.getText().toString();
				if (!TextUtils.isEmpty(accountText)) {
					if (accountText.length() < 4)
						loginButton.setEnabled(false);
					if (accountText.length() >= 4
							&& passwordInput.getText()
									.toString().length() >= 6) {
						loginButton.setEnabled(true);
					}
				} else {
					loginButton.setEnabled(false);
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

		// 监听文本框的变化
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String accountText = accountInput.getText().toString();
				String passwordText = passwordInput.getText().toString();
				if (passwordText.length() >= 6 && !TextUtils.isEmpty(accountText)
						&& accountText.length() >= 4) {
					loginButton.setEnabled(true);
				} else
					loginButton.setEnabled(false);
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
	
	// 创建Dialog
	private void createDialog() {
		// A new Dialog and root view are built on every show, replacing whatever the fields held
		// before.
		dialog = new Dialog(context, ResourceUtil.getStyleId(context, "custom_dialog"));
		rootView = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "ipay_ui_login_layout"), null);
		// Back press and outside touches do not close it, so it closes through the close icon or a
		// login result.
		dialog.setCancelable(false);

		dialog.setContentView(rootView);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Uses state as the window width; a dimAmount of 0.5 darkens the screen behind the dialog
		// by half.
		lp.width = state;
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are resolved by name at run time through ResourceUtil, so they are not compile-time
		// constants and a chain of comparisons stands in for a switch.
		if (id == ResourceUtil.getId(context,"iv_login_ui_close")) {
			dismissDialog(dialog);
		} else if (id == ResourceUtil.getId(context,"tv_login_ui_forgot_password")) {
			// 忘记密码
			AuthPageNavigator.showRetrievePassword(context);
			Analytics.onEvent("login_click_forgetpw");
		} else if (id == ResourceUtil.getId(context,"tv_login_ui_click_btn")) {
			// 隐藏软键盘
			hideKeyboard((Activity) context, accountInput);
			hideKeyboard((Activity) context, passwordInput);
			// 登录
			IPayLoadingDialog.showDialog((Activity) context,
					context.getString(ResourceUtil.getStringId(context,"ipay_ui_logining")));
			// The loading dialog shown above is dismissed in both callbacks of performLogin.
			performLogin();
		} else if (id == ResourceUtil.getId(context,"tv_login_ui_register_account")) {
			// 注册
			AuthPageNavigator.showRegister(context);
			Analytics.onEvent("login_click_register");
		}
	}

	/**
	 * 登录
	 */
	private void performLogin() {
		// Fields are read at click time, so the bean carries exactly what is typed when login is
		// pressed.
		loginBean.setName(accountInput.getText().toString());
		loginBean.setPwd(passwordInput.getText().toString());
		loginBean.setType("LP");
		loginBean.setForToken(0);
		AuthService.getInstance().login(loginBean,
				new AuthService.ResponseCallback() {
					@Override
					public void onSuccess(JSONObject response) {
						// The loading dialog is closed first on every path through this callback.
						IPayLoadingDialog.dismissDialog();
						Logger2.info(TAG,
								"onLoginSuccessListener--> ",
								response.toString());

						// decodeJson can yield null, which falls through to the raw Msg fallback
						// below.
						LoginResponse loginResponse = (LoginResponse) LoginResponse
								.decodeJson(LoginResponse.class, response);

						if (loginResponse != null) {
							int retCode = loginResponse.getmHeader().RetCode;
							// Code 0 passes the decoded response to onSuccess, toasts success and
							// closes the dialog; 5515 or 5521 pass the raw JSON to onFail and
							// close without a toast; any other code keeps the dialog open and
							// toasts the header's ErrMsg or, if it is empty, a network string.
							if (retCode == 0) {
								if (callback != null) {
									callback.onSuccess(loginResponse);
								}
								ToastUtil2.showSuccessToast(context,
										context.getString(ResourceUtil.getStringId(
												context,
												"ipay_ui_login_success")));
								dismissDialog(dialog);
							} else if (retCode == 5515
									|| retCode == 5521) {
								if (callback != null) {
									callback.onFail(response);
								}
								dismissDialog(dialog);
							} else {
								String errorMsg = loginResponse.getmHeader().ErrMsg;
								if (TextUtils.isEmpty(errorMsg)) {
									errorMsg = ResourceUtil.getString(IPayApp.getInstance()
											.getContext(), "ipay_network_unconnent");
								}
								ToastUtil2.showToast(context, errorMsg);
							}
						} else {
							// Without a decoded response, the raw JSON's Msg field is shown,
							// falling back to the same network string, and the dialog stays open
							// for another attempt.
							String errorMsg = response
									.optString("Msg");
							if (TextUtils.isEmpty(errorMsg)) {
								errorMsg = ResourceUtil.getString(IPayApp.getInstance()
										.getContext(), "ipay_network_unconnent");
							}
							ToastUtil2.showToast(context, errorMsg);
						}
					}

					@Override
					public void onFail(JSONObject error) {
						IPayLoadingDialog.dismissDialog();
						Logger2.info(TAG, "onLogin Error",
								error.toString());
						// With a callback the error goes only to it and no toast appears; either
						// way the dialog stays open.
						if (callback != null) {
							callback.onFail(error);
						} else {
							ToastUtil2.showToast(
									context,
									context.getString(ResourceUtil
											.getStringId(context, "ipay_ui_net_failed")));
						}

					}
				});
	}

	/**
	 * Sibling pages use these getters to draw their panels inside this dialog's window and root
	 * view.
	 */
	public Dialog getDialog() {
		return dialog;
	}

	public IAuthCallback getCallback() {
		return callback;
	}

	public View getView() {
		return rootView;
	}
	
	public RegisterBean getRegisterBean() {
		return registerBean;
	}

	/**
	 * Besides the base cleanup, drops the shared instance so the next getInstance starts over with
	 * new beans.
	 */
	@Override
	public void cancelCountdown() {
		super.cancelCountdown();
		instance = null;
	}

}
