/*
 * Shows a phone-number login form inside the SDK's dialog flow: the user types a number, asks for
 * an SMS code, then submits the number and code to log in. Views are looked up in initView and
 * labelled through setTextViewLan, and listeners are attached only later in onViewCreated, so
 * every field must already be assigned by then. Each network action first fetches the server time
 * and passes it into the next AccountApi call. Results go to the base class's handleLoginSuccess
 * or loginFailure. After a code is sent, the get-code button is locked for a 60-second countdown
 * held in timeCounter.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.nodoubleclick.DebounceClick;
import com.lorrelix.pay.sdk.library.utils.CountDownTimerUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeCallback;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;
import com.lorrelix.pay.sdk.publish.util.PhoneValidator;

import retrofit2.Call;

public class PhoneLoginDialog extends SecondBaseDialog {

    private ImageView closeIv;
    private TextView mPhoneLoginTv;
    private TextView mAccountLoginTv;
    private TextView mAccountRegisterTv;
    private EditText phoneEdt;
    private EditText verificationCodeEdt;
    private Button getCodeBtn;
    private Button loginGameBtn;
    private LinearLayout mBackLl;
    /**
     * Kept in a field so a later successful send can cancel the running countdown before starting
     * a new one; otherwise two timers would write to the same button.
     */
    private CountDownTimerUtil timeCounter;

    @Override
    public String getContentView() {
        return Rm.layout.phone_login_layout;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        // Touches outside are ignored, so the form can only be left through the close, back or
        // switch controls wired in onViewCreated.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
        view.setOnClickListener(null);

        closeIv = findViewById(Rm.id.iv_close);
        mPhoneLoginTv = findViewById(Rm.id.tv_phone_login);
        mAccountLoginTv = findViewById(Rm.id.tv_phone_login);
        mAccountRegisterTv = findViewById(Rm.id.tv_account_register);
        mAccountLoginTv = findViewById(Rm.id.tv_account_login);
        mBackLl = findViewById(Rm.id.ll_back);

        phoneEdt = findViewById(Rm.id.edt_phone_number);
        verificationCodeEdt = findViewById(Rm.id.edt_verification_code);
        getCodeBtn = findViewById(Rm.id.btn_get_code);
        loginGameBtn = findViewById(Rm.id.btn_login_game);

        // Must follow the lookups above because it labels getCodeBtn and loginGameBtn through
        // those fields.
        setTextViewLan();

    }

    private void setTextViewLan()  {

        setText(Rm.id.tv_badam_game, Rm.string.badam_game);
        setText(Rm.id.tv_phone_login,  Rm.string.phone_login);

        setHint(Rm.id.edt_phone_number, Rm.string.input_phone_hint);
        setHint(Rm.id.edt_verification_code, Rm.string.input_verification_code_hint, 12);
        setText(getCodeBtn, Rm.string.get_verification_code);
        setText(loginGameBtn, Rm.string.login_game);

        setText(Rm.id.tv_account_login, Rm.string.account_login);
        setText(Rm.id.tv_account_register, Rm.string.go_register);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPhoneLoginTv.setSelected(true);

        setClickListener(closeIv, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mAccountLoginTv.setSelected(true);
        // Each switch builds a fresh dialog for toDialog, so nothing typed here carries over to
        // the next screen.
        mAccountRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialog(new PhoneRegisterDialog());
            }
        });
        mAccountLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialog(new AccountLoginDialog());
            }
        });

        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialog(new SdkEnterDialog());
            }
        });

        // Registered through DebounceClick, unlike the login button below. Checks run in order:
        // empty number first, then format, so an empty field shows the input hint rather than the
        // format error.
        DebounceClick.onClick(getCodeBtn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming drops leading and trailing spaces before validation and sending, so a
                // field holding only spaces counts as empty.
                String phone = phoneEdt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showLongToast(Rm.string.input_phone_hint);
                } else if (!PhoneValidator.isPhoneNumber(phone)) {
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else {
                    getSmsCode(phone);
                    Logger.debug("get verfi sms...");
                }
            }
        });
        loginGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing check shows a toast: phone empty, code empty, then phone
                // format. The code is checked only for emptiness here; whether it is correct is
                // decided by the server.
                final String phone = phoneEdt.getText().toString().trim();
                String code = verificationCodeEdt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showLongToast(Rm.string.input_phone_hint);
                } else if (TextUtils.isEmpty(code)) {
                    showLongToast(Rm.string.input_verification_code_hint);
                } else if (!PhoneValidator.isPhoneNumber(phone)) {
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else {
                    mobileLogin(phone, code);
                    // Runs as soon as the request is queued, not when it succeeds, because
                    // mobileLogin returns before the asynchronous calls finish.
                    showPhoneShort(getActivity(), phone);
                }
            }
        });

    }

    /**
     * Two-step chain: the server time from fetchServerTime is passed into sendVerificationCode.
     * Only the success path is overridden here, so the button is locked only after the server has
     * accepted the send.
     */
    private void getSmsCode(final String number) {
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int serverTime) {
                AccountApi.swapServices().sendVerificationCode(mContext, serverTime, number)
                        .enqueue(new ApiCallback<NoneRspMsg>(mContext, "sendVerificationCode") {
                            @Override
                            public void success(NoneRspMsg msg) {
                                // The button stays unclickable for the whole countdown and is
                                // re-enabled only in onFinish.
                                getCodeBtn.setClickable(false);
                                if (timeCounter != null) {
                                    timeCounter.cancel();
                                }
                                // Runs 60 * 1000 ms with 1000 ms ticks. Each tick shows whole
                                // seconds by integer division; for example, millisUntilFinished
                                // 42999 gives 42 followed by the resend text.
                                timeCounter = new CountDownTimerUtil(60 * 1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // getColor and getResString can fail with
                                        // IllegalStateException, for example when resources can't
                                        // be read at tick time. The catch logs the error and skips
                                        // that tick instead of crashing.
                                        try {
                                            getCodeBtn.setTextColor(getColor(Rm.color.light_gray));
                                            String time = millisUntilFinished / 1000 + getResString(Rm.string.resend);
                                            getCodeBtn.setText(time);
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
     * Same time-then-request chain as getSmsCode. On success the phone number is passed as both
     * account and display name. On a server error the base error handling runs first, then
     * loginFailure receives the code and message.
     */
    private void mobileLogin(final String number, final String code) {
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int serverTime) {
                AccountApi.swapServices().mobileLogin(mContext, serverTime, number, code)
                        .enqueue(new ApiCallback<UserCommRsp>(mContext, "mobileLogin") {
                            @Override
                            public void success(UserCommRsp userCommRsp) {
                                handleLoginSuccess(userCommRsp, number, number);
                            }

                            @Override
                            protected void error(Call<ServerResponse<UserCommRsp>> call, int code, String errorStr, boolean innerErrCode) {
                                super.error(call, code, errorStr, innerErrCode);
                                loginFailure(code, errorStr);
                            }
                        });
            }
        });
    }
}
