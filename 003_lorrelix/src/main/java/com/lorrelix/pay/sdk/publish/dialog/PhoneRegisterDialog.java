/*
 * Shows a phone-number registration form where the number, SMS code and password are submitted
 * together to create an account and log in. onCreate reads an isSoftKeyboard flag from the host
 * activity's intent. When that flag is set, initView either logs the stored user straight in or
 * switches to a reduced form with the back and switch controls hidden. Sending a code uses the
 * same server-time-then-request chain and 60-second button lock as the phone login screen.
 * Registration shows a spinner ProgressDialog, which the success, error and failure callbacks of
 * the register request each dismiss.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.nodoubleclick.DebounceClick;
import com.lorrelix.pay.sdk.library.utils.CountDownTimerUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeCallback;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.util.AppUtil;
import com.lorrelix.pay.sdk.publish.util.PhoneValidator;

import retrofit2.Call;

public class PhoneRegisterDialog extends SecondBaseDialog {

    private ImageView closeIv;
    private TextView mPhoneRegisterTv;
    private TextView mAccountRegisterTv;
    private EditText phoneEdt;
    private EditText verificationCodeEdt;
    private EditText editPwd;
    private Button getCodeBtn;
    private Button loginGameBtn;
    private LinearLayout mBackLl;

    /**
     * Holds the running resend countdown so a new successful send can cancel the old one first.
     */
    private CountDownTimerUtil timeCounter;
    /**
     * Read once in onCreate. It stays false when the activity has no intent or the extra is
     * absent. It must be set before initView, which branches on it.
     */
    private boolean isSoftKeyboard = false;
    /**
     * Null when initDialog found no activity; showDialog checks for that.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag comes from the intent that started the host activity, not from this dialog's
        // own arguments.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            isSoftKeyboard = intent.getBooleanExtra("isSoftKeyboard", false);
        }
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
        view.setOnClickListener(null);

        closeIv = findViewById(Rm.id.iv_close);
        mPhoneRegisterTv = findViewById(Rm.id.tv_phone_register);
        mAccountRegisterTv = findViewById(Rm.id.tv_account_register);
        View view1 = findViewById(Rm.id.dv_vw);
        mBackLl = findViewById(Rm.id.ll_back);

        phoneEdt = findViewById(Rm.id.edt_phone_number);
        verificationCodeEdt = findViewById(Rm.id.edt_verification_code);
        editPwd = findViewById(Rm.id.edt_pwd);
        getCodeBtn = findViewById(Rm.id.btn_get_code);
        loginGameBtn = findViewById(Rm.id.btn_login_game);

        // Auto-login needs all three conditions: a stored user, an app id equal to
        // AppUtil.getClientId(), and a non-empty account. For example, a stored user whose app id
        // differs falls through to the reduced form.
        User user = AccountManager.getInstance().getUser();
        if (isSoftKeyboard) {
            if (user != null && TextUtils.equals(user.getAppid(), AppUtil.getClientId()) && !TextUtils.isEmpty(user.account)){
                autoLogin(user);
                showNameShort(user);
            } else {
                // INVISIBLE keeps the back row's and divider's space in the layout, while GONE on
                // the switch link removes it entirely.
                mBackLl.setVisibility(View.INVISIBLE);
                view1.setVisibility(View.INVISIBLE);
                mPhoneRegisterTv.setText("\u062a\u0649\u0644\u0641\u06c7\u0646 \u0646\u06c7\u0645\u06c7\u0631\u0649 \u0626\u0627\u0631\u0642\u0649\u0644\u0649\u0642 \u0643\u0649\u0631\u0649\u067e \u0642\u0649\u0632\u0649\u0644 \u0628\u0648\u0644\u0627\u0642 \u0626\u06d0\u0644\u0649\u0634");
                loginGameBtn.setText("\u0642\u0649\u0632\u0649\u0644 \u0628\u0648\u0644\u0627\u0642 \u0626\u06d0\u0649\u0644\u0649\u0634");
                // Centers the title, since the switch link beside it is removed just below.
                mPhoneRegisterTv.setGravity(Gravity.CENTER);
                mAccountRegisterTv.setVisibility(View.GONE);
            }
        }

        // initDialog runs here so the spinner exists before any register tap wired in
        // onViewCreated can call showDialog.
        setTextViewLan();
        initDialog();

    }

    private void setTextViewLan() {

        setText(Rm.id.tv_badam_game, Rm.string.badam_game);
        setText(Rm.id.tv_phone_register, Rm.string.phone_register);

        setHint(Rm.id.edt_phone_number, Rm.string.input_phone_hint);
        setHint(Rm.id.edt_verification_code, Rm.string.input_verification_code_hint, 12);
        setHint(Rm.id.edt_pwd, Rm.string.input_pwd_hint);

        setText(getCodeBtn, Rm.string.get_verification_code);
        setText(loginGameBtn, Rm.string.login_game);

        // The switch link uses the phone_login text, which matches its click target,
        // PhoneLoginDialog.
        setText(Rm.id.tv_account_register, Rm.string.phone_login);
    }

    @Override
    protected String getContentView() {
        return Rm.layout.phone_register_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPhoneRegisterTv.setSelected(true);

        setClickListener(closeIv, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mAccountRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialog(new PhoneLoginDialog());
            }
        });

        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialog(new SdkEnterDialog());
            }
        });

        // The same ordered checks as the login screen: an empty number shows the input hint, and a
        // bad format shows the format error. The SMS request is made only when both checks pass.
        DebounceClick.onClick(getCodeBtn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneEdt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showLongToast(Rm.string.input_phone_hint);
                } else if (!PhoneValidator.isPhoneNumber(phone)) {
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else {
                    getSmsCode(phone);
                }
            }
        });

        loginGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneEdt.getText().toString().trim();
                String code = verificationCodeEdt.getText().toString().trim();
                // The password is trimmed like the other fields. checkPwd, from the base class, is
                // last in the chain, so it runs only after the phone and code checks pass and
                // gates the request.
                String pwd = editPwd.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showLongToast(Rm.string.input_phone_hint);
                } else if (TextUtils.isEmpty(code)) {
                    showLongToast(Rm.string.input_verification_code_hint);
                } else if (!PhoneValidator.isPhoneNumber(phone)) {
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else if (checkPwd(pwd)) {
                    phoneRegister(phone, pwd, code);
                    // Shown right after the request is queued; the callbacks in phoneRegister hide
                    // it again.
                    showDialog(true);
                }
            }
        });


    }

    /**
     * Builds a spinner-style ProgressDialog on the activity. If no activity is attached yet,
     * progressDialog stays null and showDialog does nothing.
     */
    private void initDialog() {
        Activity activity = getActivity();
        if (activity != null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Loading\u3002\u3002\u3002");
        }
    }

    private  void getSmsCode(final String number) {
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int serverTime) {
                AccountApi.swapServices().sendVerificationCode(mContext, serverTime, number)
                        .enqueue(new ApiCallback<NoneRspMsg>(mContext, "sendVerificationCode") {
                            @Override
                            public void success(NoneRspMsg msg) {
                                getCodeBtn.setClickable(false);
                                if (timeCounter != null) {
                                    timeCounter.cancel();
                                }
                                timeCounter = new CountDownTimerUtil(60 * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Unlike the login screen, ticks return early when
                                        // isAttach is false, so no view is touched then. onFinish
                                        // has no such check and relies on its catch.
                                        if (!isAttach) return;
                                        try {
                                            getCodeBtn.setTextColor(getColor(Rm.color.light_gray));
                                            String time = millisUntilFinished / 1000 + getResString(Rm.string.resend);
                                            getCodeBtn.setText(time);
                                            // Re-applied on every tick, keeping the code field
                                            // focusable while the countdown runs.
                                            verificationCodeEdt.setFocusable(true);
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                            Logger.error(e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        try {
                                            getCodeBtn.setText(getResString(Rm.string.get_verification_code));
                                            getCodeBtn.setTextColor(getColor(Rm.color.text_light));
                                            getCodeBtn.setClickable(true);
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                            Logger.error(e.getMessage());
                                        }
                                    }
                                }.start();
                            }
                        });
            }
        });
    }

    /**
     * A single toggle for the spinner: true shows it, false dismisses it. Both are skipped when
     * progressDialog is null.
     */
    private void showDialog(boolean isShow){
        if (progressDialog != null){
            if (isShow){
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * On success the number is used as both account and display name before the spinner is hidden.
     * A server error runs the base handling, then loginFailure. A transport failure runs only the
     * base handling and hides the spinner, without calling loginFailure.
     */
    private void phoneRegister(final String number, final String pwd , final String code){
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int serverTime) {
                AccountApi.swapServices().registerAccount(mContext, serverTime, number, pwd, code)
                        .enqueue(new ApiCallback<UserCommRsp>(mContext, "registerAccount") {
                            @Override
                            public void success(UserCommRsp rsp) {
                                handleLoginSuccess(rsp, number, number);
                                showDialog(false);
                            }

                            @Override
                            protected void error(Call<ServerResponse<UserCommRsp>> call, int code, String errorStr, boolean innerErrCode) {
                                super.error(call, code, errorStr, innerErrCode);
                                loginFailure(code, errorStr);
                                showDialog(false);
                            }

                            @Override
                            protected void failure(Call<ServerResponse<UserCommRsp>> call, Throwable t) {
                               super.failure(call,t);
                                showDialog(false);
                            }
                        });
            }
        });
    }
}
