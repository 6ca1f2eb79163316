/*
 * Shows the change-password section of the shared login dialog and submits a new password for the
 * given account. The constructor takes the root view and dialog from the LoginDialog singleton.
 * showLayout then hides the other sections and wires the cancel and confirm clicks and the two
 * masked inputs. On confirm, onClick checks that both fields are filled and at least six
 * characters long, shows a loading dialog and hands off to modifyPassword. modifyPassword checks
 * that the fields match before calling AuthService, and the server reply closes the loading dialog
 * and is passed to callback.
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
import com.fentenix.account.auth.core.service.AuthService;
import com.fentenix.interfaces.callback.IAuthCallback;
import com.fentenix.interfaces.network.protocol.response.RegisterResponse;
import com.fentenix.log.Logger2;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.ToastUtil2;

import org.json.JSONObject;

/**
 * 修改密码页面
 */
public class ModifyPasswordPage extends BaseAuthPage implements View.OnClickListener{
    /**
     * Log tag for the server reply and the failure body.
     */
    public static final String MODIFY_PWD_TAG  = ModifyPasswordPage.class.getSimpleName();
    /**
     * Account whose password is changed; it is sent to AuthService together with the new password.
     */
    private String account;
    private EditText newPasswordInput;
    private EditText repeatPasswordInput;
    private TextView errorHint;

    public ModifyPasswordPage(Context context, String account, IAuthCallback callback){
        this.context = context;
        // The view and dialog are shared with the other auth pages, so showLayout must set the
        // visibility of every section, not just its own.
        rootView = LoginDialog.getInstance().getView();
        dialog = LoginDialog.getInstance().getDialog();
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void showLayout() {
        // With no shared view yet, nothing is shown and no listeners are wired.
        if (rootView == null) {
            return;
        }
        // Seven sections sit in the same root view; six go to GONE so only the modify section
        // stays visible.
        rootView.findViewById(ResourceUtil.getId(context, "rl_login_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceUtil.getId(context, "rl_register_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceUtil.getId(context, "rl_set_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceUtil.getId(context, "rl_modify_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceUtil.getId(context, "rl_retrieve_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceUtil.getId(context, "rl_set_new_password_layout")).setVisibility(View.GONE);
        rootView.findViewById(ResourceUtil.getId(context, "rl_set_password_modify_layout")).setVisibility(View.VISIBLE);

        (rootView.findViewById(ResourceUtil.getId(context, "tv_set_password_modify_ui_cancel")))
                .setOnClickListener(ModifyPasswordPage.this);
        (rootView.findViewById(ResourceUtil.getId(context, "tv_set_password_modify_ui_confirm")))
                .setOnClickListener(ModifyPasswordPage.this);
        ((TextView) (rootView.findViewById(ResourceUtil.getId(context, "tv_set_password_modify_title"))))
                .setText(context.getString(ResourceUtil.getStringId(context, "ipay_person_center_change_pwd")));
        newPasswordInput = ((EditText) rootView.findViewById(ResourceUtil.getId(context,
                "et_set_password_modify_ui_input_password")));
        newPasswordInput.setHint(context.getString(ResourceUtil.getStringId(context,
                "ipay_ui_pwd_new_set")));
        newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Input is capped at 24 characters; the six-character minimum is checked only on confirm.
        newPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
        // Focus goes to the new-password field, and the keyboard opens after the base class's 200
        // ms delay.
        focusAndShowKeyboard(newPasswordInput);
        repeatPasswordInput = ((EditText) rootView.findViewById(ResourceUtil.getId(context,
                "et_set_password_modify_ui_input_password_repeat")));
        repeatPasswordInput.setHint(context.getString(ResourceUtil.getStringId(context,
                "ipay_ui_login_input_pwd_again")));
        repeatPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        repeatPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
        errorHint = ((TextView) rootView.findViewById(ResourceUtil.getId(context,
                "tv_set_password_modify_error_hint")));
        // The hint text stays fixed to the empty-field message, and the hint starts invisible so
        // the layout keeps its space.
        errorHint.setText(context.getString(ResourceUtil.getStringId(context,
                "ipay_ui_pwd_not_null")));
        errorHint.setVisibility(View.INVISIBLE);
        //edittext 文本监听
        newPasswordInput.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Shows the hint whenever this field is empty and hides it otherwise, whatever the
            // other field holds. The repeat watcher does the same for its own field, so the last
            // edited field decides.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newPwd = newPasswordInput.getText().toString();
                if (!TextUtils.isEmpty(newPwd)) {
                    errorHint.setVisibility(View.INVISIBLE);
                } else {
                    errorHint.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        repeatPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String confirmPwd = repeatPasswordInput.getText().toString();
                if (!TextUtils.isEmpty(confirmPwd)) {
                    errorHint.setVisibility(View.INVISIBLE);
                } else {
                    errorHint.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel only closes the dialog; callback is not told.
        if (id == ResourceUtil.getId(context, "tv_set_password_modify_ui_cancel")){
            dismissDialog(dialog);
        } else if (id == ResourceUtil.getId(context, "tv_set_password_modify_ui_confirm")){
            String newPassword = newPasswordInput.getText().toString();
            String repeatPassword = repeatPasswordInput.getText().toString();
            // If either field is empty, the hint shows and nothing is sent.
            if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(repeatPassword)){
                errorHint.setVisibility(View.VISIBLE);
                return;
            }
            // Length counts characters: "12345" gets the at-least-six toast and no loading dialog,
            // while "abc123" in both fields goes on.
            if (newPassword.length() >= 6 && repeatPassword.length() >= 6) {
                // The loading dialog opens before modifyPassword runs, so each of its exits must
                // dismiss it.
                IPayLoadingDialog.showDialog((Activity) context, context
                        .getString(ResourceUtil.getStringId(context, "ipay_ui_setting_new_pwd")));
                errorHint.setVisibility(View.INVISIBLE);
                modifyPassword(repeatPassword);
            } else {
                ToastUtil2.showToast(context, context
                        .getString(ResourceUtil.getStringId(context, "ipay_ui_input_at_least_six")));
            }
        }
    }

    /**
     * The match check runs here, after the length check. For example, "abc123" and "abc124" pass
     * onClick, then fail here with a toast and no request.
     */
    private void modifyPassword(String confirmPassword) {

        String firstPassword = newPasswordInput.getText().toString();
        if (TextUtils.isEmpty(firstPassword) || !firstPassword.equals(confirmPassword)) {
            IPayLoadingDialog.dismissDialog();
            ToastUtil2.showHint(context, context.getString(ResourceUtil.getStringId(
                    context, "ipay_ui_new_old_pwd_wrong")));
            return;
        }
        // AuthService gets the confirmed value; at this point the two fields are equal.
        AuthService.getInstance().modifyPassword(confirmPassword, account,
                new AuthService.ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        IPayLoadingDialog.dismissDialog();
                        // decodeJson may return null, which is treated below as a network error.
                        RegisterResponse registerResponse = (RegisterResponse)
                                RegisterResponse.decodeJson(RegisterResponse.class, response);
                        Logger2.debug(MODIFY_PWD_TAG, response.toString());
                        // 修改密码成功
                        if (registerResponse != null
                                && registerResponse.getmHeader().RetCode == 0) {
                            if (callback != null){
                                callback.onSuccess(registerResponse);
                            }

                            ToastUtil2.showHint(context, context.getString(
                                    ResourceUtil.getStringId(context, "ipay_ui_modify_success")));
                            dismissDialog(dialog);
                        } else {
                            // On a server error the header's ErrMsg is shown, and the dialog stays
                            // open for another try.
                            String errMsg = registerResponse != null ? registerResponse
                                    .getmHeader().ErrMsg : ResourceUtil.getString(
                                    IPayApp.getInstance().getContext(), "ipay_network_unconnent");
                            ToastUtil2.showToast(context, errMsg);
                        }
                    }

                    @Override
                    public void onFail(JSONObject volleyError) {
                        IPayLoadingDialog.dismissDialog();
                        Logger2.info(MODIFY_PWD_TAG, volleyError.toString());
                        // When a callback is set, it handles the failure and no toast is shown.
                        if (callback != null){
                            callback.onFail(volleyError);
                        } else {
                            ToastUtil2.showToast(context, context.getString(
                                    ResourceUtil.getStringId(context, "ipay_ui_net_failed")));
                        }
                    }
                });

    }
}
