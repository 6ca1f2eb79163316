/*
 * Asks for the current password inside the login dialog's window and checks it with the
 * authentication service before moving to the change-password step. The constructor borrows the
 * dialog and root view from the shared LoginDialog, so LoginDialog must already have been shown or
 * showLayout returns without effect. showLayout swaps the visible panel to the modify-password one
 * and wires cancel and confirm. Confirm rejects an empty entry, shows a loading dialog and calls
 * verifyPassword, whose reply decides whether to open the next page, report to the callback, or
 * toast a message.
 */
package com.fentenix.account.ui;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.IPayApp;
import com.fentenix.account.auth.core.AuthPageNavigator;
import com.fentenix.account.auth.core.service.AuthService;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.interfaces.network.protocol.response.VerifyPasswordResponse;
import com.fentenix.log.Logger2;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.utils.ToastUtil2;

import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ModifyPasswordDialog extends BaseAuthPage implements
		View.OnClickListener {
	private static final String TAG = ModifyPasswordDialog.class
			.getSimpleName();

	private EditText passwordInput;

	public ModifyPasswordDialog(Context context, IAuthCallback callback) {
		this.context = context;

		// getInstance creates a LoginDialog if none exists, in which case both borrowed references
		// are null until that instance is shown.
		dialog = LoginDialog.getInstance().getDialog();
		rootView = LoginDialog.getInstance().getView();

		this.callback = callback;
	}

	@Override
	public void showLayout() {

		if (rootView == null)
			return;

		// Hides the login and other panels and reveals only the modify-password panel; their views
		// stay inflated underneath in the shared root view.
		rootView.findViewById(
				ResourceUtil.getId(context,"rl_login_layout")).setVisibility(
				View.GONE);
		rootView.findViewById(
				ResourceUtil.getId(context,"rl_register_layout")).setVisibility(
				View.GONE);
		rootView.findViewById(
				ResourceUtil.getId(context,"rl_set_password_layout")).setVisibility(
				View.GONE);
		rootView.findViewById(
				ResourceUtil.getId(context,"rl_modify_password_layout"))
				.setVisibility(View.VISIBLE);
		rootView.findViewById(
				ResourceUtil.getId(context,"rl_retrieve_password_layout"))
				.setVisibility(View.GONE);
		rootView.findViewById(
				ResourceUtil.getId(context,"rl_set_new_password_layout"))
				.setVisibility(View.GONE);
		rootView.findViewById(
				ResourceUtil.getId(context,"rl_set_password_modify_layout"))
				.setVisibility(View.GONE);

		// 标题栏
		TextView titleView = (TextView) rootView
				.findViewById(ResourceUtil.getId(context,"tv_modify_password_title"));
		titleView
				.setText(context
						.getString(ResourceUtil.getStringId(context,"ipay_person_center_change_pwd")));

		// 输入原始密码
		passwordInput = (EditText) rootView
				.findViewById(ResourceUtil.getId(context,"et_modify_password_ui_input_password"));
		passwordInput.setHint(context.getString(ResourceUtil.getStringId(context,"ipay_ui_input_original_pwd")));
		passwordInput.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		// Same 24-character cap as the login password, but no minimum length here beyond being
		// non-empty.
		passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(24) });
		focusAndShowKeyboard(passwordInput);

		// 取消，确定
		rootView.findViewById(
				ResourceUtil.getId(context,"tv_modify_password_ui_cancel"))
				.setOnClickListener(this);
		rootView.findViewById(
				ResourceUtil.getId(context,"tv_modify_password_ui_confirm"))
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == ResourceUtil.getId(context,"tv_modify_password_ui_cancel")) {
			// 取消
			dismissDialog(dialog);
		} else if (id == ResourceUtil
				.getId(context,"tv_modify_password_ui_confirm")) {
			// 确定校验原密码是否正确
			String passwordText = passwordInput.getText().toString();
			// Only an empty entry is rejected locally; any other text goes to the server.
			if (TextUtils.isEmpty(passwordText)) {
				ToastUtil2.showToast(context, context
						.getString(ResourceUtil.getStringId(context,"ipay_ui_pwd_not_null")));
			} else {
				// Casts context to Activity, so the constructor must receive an Activity or this
				// click throws ClassCastException.
				IPayLoadingDialog.showDialog((Activity) context, context
						.getString(ResourceUtil.getStringId(context,"ipay_ui_jiaoyan_old_pwd")));
				verifyPassword(passwordText);
			}
		}
	}

	/**
	 * 校验密码是否正确
	 * 
	 * @param password
	 *            密码
	 */
	private void verifyPassword(String password) {
		AuthService.getInstance().verifyPassword(password,
				new AuthService.ResponseCallback() {
					@Override
					public void onSuccess(JSONObject response) {
						// The loading dialog is closed first on every path through this callback.
						IPayLoadingDialog.dismissDialog();
						Logger2.debug(TAG, "success--->"
								+ response.toString());

						VerifyPasswordResponse verifyPasswordResponse = (VerifyPasswordResponse) VerifyPasswordResponse
								.decodeJson(VerifyPasswordResponse.class,
										response);

						if (verifyPasswordResponse != null) {
							String errorMsg = verifyPasswordResponse
									.getmHeader().ErrMsg;
							int retCode = verifyPasswordResponse.getmHeader().RetCode;
							// Code 0 opens the modify-password page with the text still in the
							// field, read again now, as the old password; this dialog is not
							// dismissed here.
							if (0 == retCode) {// 进入修改密码
								AuthPageNavigator.showModifyPassword(
										context,
										passwordInput.getText().toString(),
										callback);
							} else if (6004 == retCode) {
								if (callback != null) {
									callback.onSuccess(verifyPasswordResponse);
								}
								if (!TextUtils.isEmpty(errorMsg))
									ToastUtil2.showToast(context, errorMsg);
								dismissDialog(dialog);
							} else {
								if (!TextUtils.isEmpty(errorMsg))
									ToastUtil2.showToast(context, errorMsg);
							}

						} else {
							// Without a decoded response, the raw Msg field is shown, or a network
							// string when it is empty.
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
						Logger2.debug(TAG, "fail--->" + error.toString());

						// With a callback the error goes only to it; otherwise a network-failure
						// toast is shown, and the dialog stays open either way.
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
	 * Only defers to the base class; unlike LoginDialog it leaves the shared LoginDialog instance
	 * in place.
	 */
	@Override
	protected void cancelCountdown() {
		super.cancelCountdown();
	}
}
