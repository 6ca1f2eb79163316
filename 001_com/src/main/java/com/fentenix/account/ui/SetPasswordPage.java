/*
 * Shows the set-password section of the shared login dialog and completes registration with the
 * chosen password. showLayout hides the other sections and sets up two masked inputs capped at 24
 * characters, plus a submit button that starts disabled. Text watchers on both fields update an
 * error hint and turn submit on or off as the user types. Submit opens a loading dialog and calls
 * registerWithPassword, which checks that the fields match, stores the password in the
 * RegisterBean and sends it through AuthService. The reply closes the loading and login dialogs
 * and goes to callback.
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
import com.fentenix.interfaces.bean.RegisterBean;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.interfaces.network.protocol.response.RegisterResponse;
import com.fentenix.log.Logger2;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.ToastUtil2;

import org.json.JSONObject;

/**
 * 设置密码页面
 */
public class SetPasswordPage extends BaseAuthPage implements View.OnClickListener{
    public static final String REGISTER_TAG = SetPasswordPage.class.getSimpleName();
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private TextView submitButton;
    private TextView errorHint;
    /**
     * Registration data gathered before this page; registerWithPassword adds the password to it
     * before sending.
     */
    private RegisterBean registerBean;

    public SetPasswordPage(Context context, RegisterBean registerBean, IAuthCallback callback){
        this.context = context;
        // The root view and dialog come from the LoginDialog singleton and are shared with the
        // other auth pages.
        rootView = LoginDialog.getInstance().getView();
        dialog = LoginDialog.getInstance().getDialog();
        this.registerBean = registerBean;
        this.callback = callback;
    }

    @Override
    public void showLayout() {
        // With no shared view yet, nothing is shown and no listeners are wired.
        if (rootView == null) {
            return;
        }

        // Of the seven sections in the shared view, only the set-password section stays visible.
        rootView.findViewById(ResourceUtil.getId(context, "rl_login_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceUtil.getId(context, "rl_register_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceUtil.getId(context, "rl_set_password_layout")).setVisibility(View.VISIBLE);
        rootView.findViewById(ResourceUtil.getId(context, "rl_modify_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceUtil.getId(context, "rl_retrieve_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceUtil.getId(context, "rl_set_new_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceUtil.getId(context, "rl_set_password_modify_layout")).setVisibility(View.GONE);

        (rootView.findViewById(ResourceUtil.getId(context, "iv_set_password_ui_close")))
                .setOnClickListener(SetPasswordPage.this);
        ((TextView) (rootView.findViewById(ResourceUtil.getId(context, "tv_set_password_ui_title"))))
                .setText(context.getString(ResourceUtil.getStringId(context, "ipay_ui_set_pwd")));
        newPasswordInput = ((EditText) rootView.findViewById(ResourceUtil.getId(context,
                "et_set_password_ui_input_password")));
        newPasswordInput.setHint(context.getString(ResourceUtil.getStringId(context,
                "ipay_ui_pwd_set")));
        newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
        focusAndShowKeyboard(newPasswordInput);
        confirmPasswordInput = ((EditText) rootView.findViewById(ResourceUtil.getId(
                context, "et_set_password_ui_input_confirm_password")));
        confirmPasswordInput.setHint(context.getString(ResourceUtil.getStringId(context,
                "ipay_ui_login_input_pwd_again")));
        confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
        errorHint = ((TextView) rootView.findViewById(ResourceUtil.getId(context,
                "tv_set_password_ui_error_hint")));
        // Starts as GONE; the watchers set its text and show it as needed.
        errorHint.setVisibility(View.GONE);
        submitButton = ((TextView) rootView.findViewById(ResourceUtil.getId(context,
                "tv_set_password_ui_submit")));
        submitButton.setText(context.getString(ResourceUtil.getStringId(context,
                "ipay_ui_login_regist")));
        // Submit stays disabled until a watcher sees matching passwords of six or more characters.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);

        newPasswordInput.addTextChangedListener((new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Traced outcomes: a new password of "abc" shows the at-least-six hint and disables
            // submit. "abcdef" in both fields hides the hint and enables submit. An empty new
            // field hides the hint and leaves submit as it was.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newPwd = newPasswordInput.getText().toString();
                String confirmPwd = confirmPasswordInput.getText().toString();
                if (!TextUtils.isEmpty(newPwd) && newPwd.length() >= 6
                        && newPwd.equals(confirmPwd)) {
                    errorHint.setVisibility(View.GONE);
                    submitButton.setEnabled(true);
                }
                if (!TextUtils.isEmpty(newPwd) && newPwd.length() < 6) {
                    errorHint.setVisibility(View.VISIBLE);
                    errorHint.setText(context.getString(ResourceUtil.getStringId(context,
                                    "ipay_ui_input_at_least_six"))
                    );
                    submitButton.setEnabled(false);
                } else {
                    errorHint.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(newPwd) && newPwd.length() < 6) {
                    errorHint.setVisibility(View.VISIBLE);
                    errorHint.setText(context.getString(ResourceUtil.getStringId(context,
                                    "ipay_ui_input_at_least_six"))
                    );
                    submitButton.setEnabled(false);
                } else {
                    errorHint.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }));

        confirmPasswordInput.addTextChangedListener((new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Final state after each edit: an empty confirm shows the "different" hint and
            // disables submit. Any confirm shorter than six ends with the at-least-six text and
            // submit disabled. Six or more characters that differ show "different" and disable
            // submit. Six or more that match hide the hint and enable submit.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newPwd = newPasswordInput.getText().toString();
                String confirmPwd = confirmPasswordInput.getText().toString();
                if (TextUtils.isEmpty(confirmPwd) || confirmPwd.length() < 6 || !confirmPwd.equals(newPwd)) {
                    errorHint.setVisibility(View.VISIBLE);
                    errorHint.setText(context.getString(ResourceUtil.getStringId(context,
                            "ipay_ui_input_different")));
                    submitButton.setEnabled(false);
                } else {
                    errorHint.setVisibility(View.GONE);
                    submitButton.setEnabled(true);
                }
                if (!TextUtils.isEmpty(confirmPwd) && !confirmPwd.equals(newPwd)) {
                    errorHint.setVisibility(View.VISIBLE);
                    errorHint.setText(context.getString(ResourceUtil.getStringId(context,
                            "ipay_ui_input_different")));
                    submitButton.setEnabled(false);
                }
                if (!TextUtils.isEmpty(confirmPwd) && confirmPwd.length() < 6) {
                    errorHint.setVisibility(View.VISIBLE);
                    errorHint.setText(context.getString(ResourceUtil.getStringId(context,
                            "ipay_ui_input_at_least_six")));
                }
            }

            public void afterTextChanged(Editable s) {

            }
        }));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close goes through AuthPageNavigator instead of dismissing the dialog directly.
        if (id == ResourceUtil.getId(context, "iv_set_password_ui_close")){
            AuthPageNavigator.close(context);
        } else if (id == ResourceUtil.getId(context, "tv_set_password_ui_submit")){
            // The loading dialog opens before validation, so registerWithPassword must dismiss it
            // on every path.
            IPayLoadingDialog.showDialog((Activity) context, context
                    .getString(ResourceUtil.getStringId(context, "ipay_ui_setting_pwd")));
            // The confirm field's text is passed in and compared inside registerWithPassword
            // against the new-password field.
            registerWithPassword(confirmPasswordInput.getText().toString());
            // The event is logged after registerWithPassword returns, whether or not validation
            // passed.
            Analytics.onEvent("register_submit");
        }
    }

    /**
     * This recheck catches a case the watchers leave open. If both fields were "abcdef" and only
     * the new field is edited to "abcdefg", submit stays enabled, and the mismatch is found here.
     */
    private void registerWithPassword(String newPassword) {
        String firstPassword = newPasswordInput.getText().toString();
        if (TextUtils.isEmpty(firstPassword) || !firstPassword.equals(newPassword)) {
            IPayLoadingDialog.dismissDialog();
            ToastUtil2.showHint(context, context.getString(ResourceUtil.getStringId(
                    context, "ipay_ui_new_old_pwd_wrong")));
            return;
        }

        // The password is written into the RegisterBean before the request, so the bean still
        // holds it after this call.
        registerBean.setPwd(newPassword);
        AuthService.getInstance().register(registerBean, new AuthService.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                IPayLoadingDialog.dismissDialog();
                Logger2.info(REGISTER_TAG, response.toString());
                RegisterResponse registerResponse = (RegisterResponse) RegisterResponse.decodeJson(RegisterResponse.class, response);
                // Only RetCode 0 counts as success: the callback gets the decoded response, the
                // dialog closes and a success toast follows.
                if (registerResponse != null && registerResponse.getmHeader().RetCode == 0) {
                    if (callback != null) {
                        callback.onSuccess(registerResponse);
                    }
                    dismissDialog(dialog);
                    ToastUtil2.showToast(context, context.getString(
                            ResourceUtil.getStringId(context, "ipay_ui_regist_success")));
                } else {
                    // A null decode shows the network message; otherwise the header's ErrMsg is
                    // shown. The callback is not told here, but the dialog still closes.
                    String errMsg = registerResponse != null ? registerResponse
                            .getmHeader().ErrMsg : ResourceUtil.getString(
                            IPayApp.getInstance().getContext(), "ipay_network_unconnent");
                    ToastUtil2.showToast(context, errMsg);
                    dismissDialog(dialog);
                }
            }

            @Override
            public void onFail(JSONObject volleyError) {
                IPayLoadingDialog.dismissDialog();
                Logger2.info(REGISTER_TAG, volleyError.toString());
                // A set callback handles the network failure by itself. Only without one is the
                // failed-network toast shown, and in both cases the dialog stays open.
                if (callback != null) {
                    callback.onFail(volleyError);
                } else {
                    ToastUtil2
                            .showToast(context,
                                    context.getString(ResourceUtil.getStringId(context, "ipay_ui_net_failed")));
                }
            }
        });
    }
}
