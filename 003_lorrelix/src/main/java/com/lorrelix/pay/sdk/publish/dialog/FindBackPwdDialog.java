/*
 * Lets a user reset a forgotten password by phone: one button requests an SMS code and another
 * submits phone, code and new password. Each request first asks AccountApi for the server time
 * offset and then passes it to the real call, so each action is a chain of two callbacks. After a
 * code is sent, a 60-second countdown keeps the code button disabled and shows the seconds left,
 * while a failed send turns the button back on. A spinner covers the reset request and is hidden
 * on every outcome, and a successful reset also closes this dialog.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.nodoubleclick.DebounceClick;
import com.lorrelix.pay.sdk.library.utils.CountDownTimerUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeCallback;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.util.PhoneValidator;

import retrofit2.Call;

public class FindBackPwdDialog extends SecondBaseDialog {
    private ImageView closeIv;
    private LinearLayout titleLl;
    private EditText phoneEdt;
    private EditText newPwdEdt;
    private EditText verificationCodeEdt;
    private Button getCodeBtn;
    private Button okBtn;

    /**
     * Built by initDialog and shown by the OK handler, and every findPassword callback hides it,
     * so initDialog must have run before OK can be tapped.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the current resend countdown; a new successful send cancels the previous one before
     * replacing it, so only one timer updates the button.
     */
    private CountDownTimerUtil timeCounter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
        // 防止穿透
        view.setOnClickListener(null);

        closeIv = (ImageView) findViewById(Rm.id.iv_close);
        titleLl = (LinearLayout) findViewById(Rm.id.ll_title);
        phoneEdt = (EditText) findViewById(Rm.id.edt_phone_number);
        verificationCodeEdt = (EditText) findViewById(Rm.id.edt_verification_code);
        newPwdEdt = (EditText) findViewById(Rm.id.edt_new_pwd);
        getCodeBtn = (Button) findViewById(Rm.id.btn_get_code);
        okBtn = (Button) findViewById(Rm.id.btn_ok);

        // Labels and hints are applied only after every field is bound, because
        // setText(getCodeBtn, ...) and setText(okBtn, ...) use those fields.
        setTextViewLan();
        initDialog();
    }

    private void setTextViewLan() {
        setText(Rm.id.find_back_pwd, Rm.string.find_back_pwd);
        setHint(Rm.id.edt_phone_number,
                Rm.string.input_phone_hint);
        setHint(Rm.id.edt_verification_code, Rm.string.input_verification_code_hint, 12);
        setText(getCodeBtn, Rm.string.get_verification_code);
        setHint(Rm.id.edt_new_pwd,
                Rm.string.input_new_pwd_hint);
        setText(okBtn, Rm.string.ok);
    }

    @Override
    protected String getContentView() {
        return Rm.layout.activity_find_back_pwd;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setClickListener(closeIv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title area switches to the account login dialog through toDialog
                // instead of only closing this one.
                toDialog(new AccountLoginDialog());
            }
        });

        DebounceClick.onClick(getCodeBtn, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the phone is checked here: an empty value gets the input hint, a value
                // PhoneValidator rejects gets the format alert, and only a valid number starts a
                // request.
                String phone = phoneEdt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showLongToast(Rm.string.input_phone_hint);
                } else if (!PhoneValidator.isValidPhone(phone)) {
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else {
                    // The button is made unclickable as soon as the request starts, so repeated
                    // taps can't send more codes while both calls are pending; the error callbacks
                    // or the countdown turn it back on.
                    getSmsCode(phone);
                    Logger.debug("get verfi sms...");
                    // 设置按钮不可点击
                    getCodeBtn.setClickable(false);
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields are trimmed first, and the empty checks run before the format
                // checks, so an empty phone shows the input hint rather than the invalid-phone
                // alert.
                String newPwd = newPwdEdt.getText().toString().trim();
                String phone = phoneEdt.getText().toString().trim();
                String verificationCode = verificationCodeEdt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showLongToast(Rm.string.input_phone_hint);
                } else if (TextUtils.isEmpty(newPwd)) {
                    showLongToast(Rm.string.input_new_pwd_hint);
                } else if (TextUtils.isEmpty(verificationCode)) {
                    showLongToast(Rm.string.input_verification_code_hint);
                } else if (!PhoneValidator.isValidPhone(phone)) {
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else if (!PhoneValidator.isValidPassword(newPwd)) {
                    showLongToast(Rm.string.incorrect_pwd_alter);
                } else {
                    findPassword(phone, newPwd, verificationCode);
                    // The spinner is shown just after the request is queued; success, error and
                    // failure in findPassword all dismiss it.
                    progressDialog.show();
                }
            }
        });


    }

    private void initDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading。。。");
    }


    private void getSmsCode(final String number) {

        // The server time offset is fetched first and handed to sendVerificationCode; the send
        // only happens inside TimeCallback.onSuccess.
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int serverTimeOffset) {
                AccountApi.swapServices().sendVerificationCode(mContext, serverTimeOffset, number).enqueue(new ApiCallback<NoneRspMsg>(mContext, "sendVerificationCode") {
                    @Override
                    public void success(NoneRspMsg noneRspMsg) {
                        getCodeBtn.setClickable(false);
                        if (timeCounter != null) {
                            timeCounter.cancel();
                        }
                        timeCounter = new CountDownTimerUtil(60 * 1000, 1 * 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // While isAttach is false a tick does nothing and the button text
                                // stays as it was.
                                if (!isAttach) {
                                    return;
                                }
                                try {
                                    getCodeBtn.setTextColor(getColor(Rm.color.light_gray));
                                    // Integer division drops the fraction, so 45999 ms left gives
                                    // "45" followed by the resend text.
                                    String text = millisUntilFinished / 1000 + getResString(Rm.string.resend);
                                    getCodeBtn.setText(text);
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
                                    // Making the button clickable here ends the lockout that began
                                    // in the click handler.
                                    getCodeBtn.setClickable(true);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                    Logger.error(e.getMessage());
                                }
                            }
                        }.start();
                    }

                    @Override
                    protected void error(Call<ServerResponse<NoneRspMsg>> call, int code, String message, boolean noData) {
                        super.error(call, code, message, noData);
                        // A server error or network failure turns the button back on at once,
                        // because no countdown was started.
                        getCodeBtn.setClickable(true);
                    }

                    @Override
                    protected void failure(Call<ServerResponse<NoneRspMsg>> call, Throwable t) {
                        super.failure(call, t);
                        getCodeBtn.setClickable(true);
                    }
                });
            }
        });
    }


    private void findPassword(final String number, final String pwd, final String verificationCode) {
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int serverTimeOffset) {
                // This uses the same two-step chain as getSmsCode: the server time offset comes
                // first, then the retrieve-password request with phone, new password and code.
                AccountApi.swapServices().retrievePassword(mContext, serverTimeOffset, number, pwd, verificationCode).enqueue(new ApiCallback<NoneRspMsg>(mContext, "retrievePassword") {
                    @Override
                    public void success(NoneRspMsg noneRspMsg) {
                        // On success a toast is shown, the spinner is hidden and this dialog
                        // closes.
                        showLongToast(Rm.string.find_pwd_success);
                        progressDialog.dismiss();
                        dismiss();
                    }

                    @Override
                    protected void error(Call<ServerResponse<NoneRspMsg>> call, int code, String message, boolean noData) {
                        super.error(call, code, message, noData);
                        // Server errors also go to loginFailure with their code and message;
                        // network failures below get only the base handling.
                        loginFailure(code, message);
                        progressDialog.dismiss();
                    }

                    @Override
                    protected void failure(Call<ServerResponse<NoneRspMsg>> call, Throwable t) {
                        super.failure(call, t);
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

}
