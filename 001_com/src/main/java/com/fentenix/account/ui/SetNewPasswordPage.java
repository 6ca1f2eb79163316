/*
 * Drives the reset-password step of the login dialog: it switches the shared root view to the
 * new-password layout, checks the two password fields as the user types, and sends the chosen
 * password to the auth service. showLayout must run before any click, because it binds the fields
 * and listeners that onClick and submitNewPassword read. A submit shows a loading dialog, and
 * every branch of submitNewPassword dismisses it. The server reply is then either passed to the
 * stored callback or shown as a toast.
 */
package com.fentenix.account.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.IPayApp;
import com.fentenix.account.auth.core.AuthPageNavigator;
import com.fentenix.account.auth.core.service.AuthService;
import com.fentenix.account.auth.core.service.AuthService.ResponseCallback;
import com.fentenix.interfaces.bean.RegisterBean;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.interfaces.network.protocol.response.RegisterResponse;
import com.fentenix.log.Logger2;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.ToastUtil2;

import org.json.JSONObject;

/**
 * Page state lives in fields inherited from BaseAuthPage (context, rootView, dialog, callback).
 * The page is its own click listener for the close icon and the submit button.
 */
public class SetNewPasswordPage extends BaseAuthPage implements View.OnClickListener{

	public static final String TAG = SetPasswordPage.class.getSimpleName();

	private TextView errorHint;
	private EditText passwordInput,confirmInput;
	private TextView submitButton;

	/**
	 * Account data from the earlier step. submitNewPassword writes the new password into it and
	 * sends it with the request.
	 */
	private RegisterBean registerBean;

	/**
	 * The view and the dialog come from the LoginDialog singleton, so this page draws into the
	 * same dialog as the other auth pages instead of opening its own.
	 */
	public SetNewPasswordPage(Context context,RegisterBean registerBean,IAuthCallback mcallback) {
		this.context = context;
		rootView = LoginDialog.getInstance().getView();
		dialog = LoginDialog.getInstance().getDialog();
		this.registerBean=registerBean;
		this.callback = mcallback;
	}

	@Override
	public void showLayout() {

		// Without the dialog's view there is nothing to bind, so the page silently shows nothing.
		if (rootView == null) {
			return;
		}

		// Only one sub-layout of the shared dialog may be visible: every sibling layout is hidden
		// and only rl_set_new_password_layout is made visible.
		rootView.findViewById(ResourceUtil.getId(context, "rl_login_layout"))
		.setVisibility(View.GONE);
		rootView.findViewById(ResourceUtil.getId(context, "rl_register_layout"))
		.setVisibility(View.GONE);
		rootView.findViewById(
				ResourceUtil.getId(context, "rl_set_password_layout"))
				.setVisibility(View.GONE);
		rootView.findViewById(
				ResourceUtil.getId(context, "rl_modify_password_layout"))
				.setVisibility(View.GONE);
		rootView.findViewById(
				ResourceUtil.getId(context, "rl_retrieve_password_layout"))
				.setVisibility(View.GONE);
		rootView.findViewById(
				ResourceUtil.getId(context, "rl_set_new_password_layout"))
				.setVisibility(View.VISIBLE);
		rootView.findViewById(
				ResourceUtil.getId(context, "rl_set_password_modify_layout"))
				.setVisibility(View.GONE);

		rootView.findViewById(
				ResourceUtil.getId(context, "iv_set_new_password_ui_close"))
				.setOnClickListener(this);

		((TextView) rootView.findViewById(ResourceUtil.getId(context,
				"tv_set_new_password_ui_title"))).setText(context
						.getString(ResourceUtil.getStringId(context,
								"ipay_ui_reset_pwd")));
		passwordInput = (EditText) rootView.findViewById(ResourceUtil
				.getId(context, "et_set_new_password_ui_input_password"));
		passwordInput.setHint(context.getString(ResourceUtil.getStringId(
				context, "ipay_ui_pwd_set")));
		passwordInput
		.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// Both fields cap input at 24 characters. The watchers below set the lower limit of 6.
		passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
		focusAndShowKeyboard(passwordInput);
		confirmInput = (EditText) rootView.findViewById(ResourceUtil
				.getId(context, "et_set_new_password_ui_input_confirm_password"));
		confirmInput.setHint(context.getString(ResourceUtil.getStringId(context,
				"ipay_ui_login_input_pwd_again")));
		confirmInput
		.setTransformationMethod(PasswordTransformationMethod.getInstance());
		confirmInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});

		errorHint = (TextView) rootView.findViewById(ResourceUtil.getId(context,
				"tv_set_new_password_ui_error_hint"));
		errorHint.setVisibility(View.GONE);

		submitButton = (TextView) rootView.findViewById(ResourceUtil.getId(
				context, "tv_set_new_password_ui_submit"));
		submitButton.setText(context.getString(ResourceUtil.getStringId(context,
				"ipay_sub_game_pay_finish")));
		// Submit starts disabled on every showLayout call. Only a watcher that finds two equal
		// entries of at least 6 characters enables it.
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(this);

		// TextWathcer
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: password "abcdef" with confirm "abcdef" hides the hint and enables
				// submit. The length checks below then find 6 characters, so the hint stays
				// hidden.
				String passwordText = passwordInput.getText().toString();
				String confirmText = confirmInput.getText().toString();
				if (!TextUtils.isEmpty(passwordText)) {
					if (passwordText.length() >= 6) {
						if (passwordText.equals(confirmText)) {
							errorHint.setVisibility(View.GONE);
							submitButton.setEnabled(true);
						}
					}
				}
				// Example: password "abc" shows the at-least-six hint and disables submit. An
				// empty or long-enough password instead hides the hint, whatever the confirm field
				// holds.
				if (!TextUtils.isEmpty(passwordText) && passwordText.length() < 6) {

					errorHint.setVisibility(View.VISIBLE);
					errorHint.setText(context
							.getString(ResourceUtil.getStringId(context,
									"ipay_ui_input_at_least_six")));
					submitButton.setEnabled(false);
				} else
					errorHint.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(passwordText) && passwordText.length() < 6) {

					errorHint.setVisibility(View.VISIBLE);
					errorHint.setText(context
							.getString(ResourceUtil.getStringId(context,
									"ipay_ui_input_at_least_six")));
					submitButton.setEnabled(false);
				} else
					errorHint.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		confirmInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: confirm "abcdef" against password "abcdef" enables submit. Confirm
				// "abcdeg" shows the "different" hint and disables it.
				String passwordText = passwordInput.getText().toString();
				String confirmText = confirmInput.getText().toString();
				if (!TextUtils.isEmpty(confirmText) && confirmText.length() >= 6
						&& confirmText.equals(passwordText)) {
					errorHint.setVisibility(View.GONE);
					submitButton.setEnabled(true);
				} else {
					errorHint.setVisibility(View.VISIBLE);
					errorHint.setText(context
							.getString(ResourceUtil.getStringId(context,
									"ipay_ui_input_different")));

					submitButton.setEnabled(false);
				}
				if (!TextUtils.isEmpty(confirmText)) {
					if (!confirmText.equals(passwordText)) {

						errorHint.setVisibility(View.VISIBLE);
						errorHint.setText(context
								.getString(ResourceUtil.getStringId(context,
										"ipay_ui_input_different")));

						submitButton.setEnabled(false);
					}
				}
				// This runs last, so a short entry such as "abc" ends with the at-least-six text
				// replacing the "different" text. Submit stays disabled from the first branch.
				if (!TextUtils.isEmpty(confirmText)) {
					if (confirmText.length() < 6) {

						errorHint.setVisibility(View.VISIBLE);
						errorHint.setText(context
								.getString(ResourceUtil.getStringId(context,
										"ipay_ui_input_at_least_six")));
					}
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
		// Resource ids are looked up by name at run time, so ids are compared with
		// ResourceUtil.getId results instead of R constants.
		int id = v.getId();

		if (id == ResourceUtil.getId(context, "iv_set_new_password_ui_close")) {
			AuthPageNavigator.close(context);
		} else if (id == ResourceUtil.getId(context,
				"tv_set_new_password_ui_submit")) {

			// The loading dialog opens before submitNewPassword. Each result branch there
			// (success, error, failure, mismatch) dismisses it. The cast requires the page's
			// context to be an Activity.
			IPayLoadingDialog.showDialog((Activity)context, context.getString(ResourceUtil.getStringId(context,
					"ipay_ui_setting_pwd")));
			// The confirm field's text is what gets sent. submitNewPassword checks it against the
			// first field once more, so a mismatch never reaches the server even if submit was
			// enabled.
			String password = confirmInput.getText().toString();
			submitNewPassword(password);
			Analytics.reportEvent("forgetpw_submit");
		}
	}

	private void submitNewPassword(final String password) {

		String pwd = passwordInput.getText().toString();
		// Both fields must hold the same non-empty text. Otherwise the else branch closes the
		// loading dialog and shows a centered toast.
		if(!TextUtils.isEmpty(pwd)&&pwd.equals(password)){
			// The bean carries the new password as well as the separate password argument.
			registerBean.setPwd(password);
			AuthService.getInstance().setNewPassword(password, registerBean, new ResponseCallback() {

				@Override
				public void onSuccess(JSONObject response) {

					IPayLoadingDialog.dismissDialog();
					Logger2.debug(TAG, response.toString());
					RegisterResponse registerResponse = RegisterResponse.decodeJson(RegisterResponse.class, response);
					// A reply that cannot be decoded counts as a failure, the same as a header
					// RetCode other than 0. The toast then uses the server's ErrMsg, or a
					// no-network string when there is no decoded reply.
					if (registerResponse == null
							|| registerResponse.getmHeader().RetCode != 0) {

                        String  errMsg = "";
                        if (registerResponse != null) {
                            errMsg = registerResponse.getmHeader().ErrMsg;
                        }else {
                            errMsg = ResourceUtil.getString(IPayApp.getInstance().getContext(), "ipay_network_unconnent");
                        }

                        ToastUtil2.showLong(context, errMsg);
                        dismissDialog(dialog);
					} else {
						// On success the decoded response goes to the callback, if one is set,
						// before the login dialog closes and a success toast shows.
						if (callback != null)
							callback.onSuccess(registerResponse);
						dismissDialog(dialog);

						ToastUtil2.showLong(context, context.getString(ResourceUtil.getStringId(context,
								"ipay_ui_modify_success")));
					}
				}

				@Override
				public void onFail(JSONObject response) {
					// On a failed request the raw JSON goes to the callback if one is set. Only
					// without a callback does the page show its own network-failure toast.
					IPayLoadingDialog.dismissDialog();
					Logger2.debug(TAG, response.toString());
					if (callback != null){
						callback.onFail(response);
					}else{
					       ToastUtil2.showLong(
	                                context,
	                                context.getString(ResourceUtil.getStringId(context,
	                                        "ipay_ui_net_failed")));
					}
				}
			});
		}else {
			IPayLoadingDialog.dismissDialog();
			ToastUtil2.showCenter(context, context.getString(ResourceUtil
					.getStringId(context, "ipay_ui_new_old_pwd_wrong")));
		}

	}

	@Override
	protected void cancelCountdown() {
		super.cancelCountdown();
	}
}
