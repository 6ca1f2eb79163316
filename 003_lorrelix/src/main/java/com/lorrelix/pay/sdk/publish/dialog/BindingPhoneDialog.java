/*
 * Binds a phone number and a password to the logged-in account, using an SMS verification code.
 * initView looks up the fields and sets the localised texts, and onViewCreated runs afterwards to
 * attach the button listeners to those fields. Both the code request and the bind request first
 * fetch the server time and pass it to the API call. A successful code request disables the code
 * button for a 60-second countdown. The bind request shows a spinner until its callback runs, and
 * a failure is passed to the login listener through loginFailure.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.nodoubleclick.DebounceClick;
import com.lorrelix.pay.sdk.library.utils.CountDownTimerUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeCallback;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.util.PhoneValidator;

import retrofit2.Call;

/**
 * 绑定手机号
 */
public class BindingPhoneDialog extends SecondBaseDialog {

    private EditText phoneEdt, verificationCodeEdt;
    private Button getCodeBtn, okBtn;
    /**
     * Countdown that re-enables the code button; it is replaced on each successful code request.
     */
    private CountDownTimerUtil timeCounter;
    private ImageView closeIv;
    private EditText editPwd;
    /**
     * Created in initDialog only when an activity is present; if it is null, showDialog does
     * nothing.
     */
    private ProgressDialog progressDialog;

    @Override
    public String getContentView() {
        return Rm.layout.activity_binding_phone;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        Dialog dialog = getDialog();

        if (dialog != null) {
            // Unlike the base default, a touch outside does not close this dialog.
            dialog.setCanceledOnTouchOutside(false);
        }

        // Removes the base wrapper's click-to-dismiss, so tapping the padding no longer closes the
        // dialog.
        view.setOnClickListener(null);

        closeIv = (ImageView) findViewById(Rm.id.iv_close);
        phoneEdt = (EditText) findViewById(Rm.id.edt_phone_number);
        editPwd = (EditText) findViewById(Rm.id.edt_pwd);
        verificationCodeEdt = (EditText) findViewById(Rm.id.edt_verification_code);
        getCodeBtn = (Button) findViewById(Rm.id.btn_get_code);
        okBtn = (Button) findViewById(Rm.id.btn_ok);

        // Must run after the lookups above, because it sets text directly on getCodeBtn and okBtn.
        setTextViewLan();
        initDialog();
    }

    private void initDialog() {
        Activity activity = getActivity();
        if (activity != null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Loading。。。");
        }
    }

    private void setTextViewLan() {
        setText(Rm.id.tv_binding_phone, Rm.string.binding_phone);
        setHint(Rm.id.edt_phone_number, Rm.string.input_phone_hint);
        setHint(Rm.id.edt_pwd, Rm.string.input_pwd_hint);
        // 12 is the hint size in dp, applied only to the verification-code field.
        setHint(Rm.id.edt_verification_code, Rm.string.input_verification_code_hint, 12);
        setText(getCodeBtn, Rm.string.get_verification_code);
        setText(okBtn, Rm.string.ok);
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

        // The number is checked for emptiness first and then for format; only a number that passes
        // both triggers a request.
        DebounceClick.onClick(getCodeBtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("get code click...");
                String phone = phoneEdt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showLongToast(Rm.string.input_phone_hint);
                } else if (!PhoneValidator.isValidPhone(phone)) {
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else {
                    getSmsCode(phone);
                    Logger.debug("get verfi sms...");
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: logged in, not already bound, phone not empty, code not
                // empty, phone format, then checkPwd, which shows its own toast. The first check
                // that fails shows one toast and nothing is sent.
                User user = AccountManager.getInstance().getUser();
                if (user == null) {
                    showLongToast(Rm.string.not_login);
                    return;
                }

                if (user.isBind) {
                    showLongToast(Rm.string.phone_is_bound);
                    return;
                }

                String phone = phoneEdt.getText().toString().trim();
                String code = verificationCodeEdt.getText().toString().trim();
                String pwd = editPwd.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showLongToast(Rm.string.input_phone_hint);
                } else if (TextUtils.isEmpty(code)) {
                    showLongToast(Rm.string.input_verification_code_hint);
                } else if (!PhoneValidator.isValidPhone(phone)) {
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else if (checkPwd(pwd)) {
                    Logger.debug("user.openid=" + user.openid);
                    bindMobile(user, phone, pwd, user.openid, code);
                    // Shows the spinner; the bind request's success and error callbacks hide it
                    // again.
                    showDialog(true);
                }
            }
        });
    }

    private void showDialog(boolean show) {
        if (progressDialog != null) {
            if (show) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Runs in two steps: the server time first, then the SMS request with that time; only the time
     * request's onSuccess goes on to send the SMS.
     */
    private void getSmsCode(final String number) {
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {

            @Override
            public void onSuccess(int time) {
                AccountApi.swapServices().sendVerificationCode(mContext, time, number).enqueue(new ApiCallback<NoneRspMsg>(mContext, "sendVerificationCode") {

                    @Override
                    public void success(NoneRspMsg smsRespBean) {
                        //设置按钮不能再点击
                        getCodeBtn.setClickable(false);
                        // Cancels any countdown still running from an earlier request, so only one
                        // timer updates the button.
                        if (timeCounter != null) {
                            timeCounter.cancel();
                        }
                        //开始计时
                        timeCounter = new CountDownTimerUtil(60 * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                //fragment已被移除时取资源会抛出IllegalStateException
                                try {
                                    getCodeBtn.setTextColor(getColor(Rm.color.light_gray));
                                    String text = (millisUntilFinished / 1000) + getResString(Rm.string.resend);
                                    getCodeBtn.setText(text);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                    Logger.error(e.getMessage());
                                }
                            }

                            @Override
                            public void onFinish() {
                                // When the minute is up, restores the label, the colour and
                                // clickability.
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
     * 绑定手机号
     *
     * @param number 手机
     * @param pwd    密码
     */
    public void bindMobile(User user, final String number, final String pwd, final String openId, final String code) {
        // Also fetches the server time first; after a successful bind, user is passed to
        // getAccountInfo.
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {

            @Override
            public void onSuccess(int time) {
                AccountApi.swapServices().bindMobile(mContext, time, number, pwd, openId, code).enqueue(new ApiCallback<NoneRspMsg>(mContext, "bindMobile") {
                    @Override
                    public void success(NoneRspMsg rspMsg) {
                        // On success: shows a toast, refreshes the account, closes this dialog,
                        // then hides the spinner; the toast is skipped if the fragment is already
                        // detached.
                        showLongToast(Rm.string.bound_successful);
                        getAccountInfo(user);
                        dismiss();
                        showDialog(false);

                    }

                    @Override
                    protected void error(Call<ServerResponse<NoneRspMsg>> call, int code, String msg, boolean isThrowable) {
                        // Keeps the base error handling, then reports the code and message to the
                        // login listener; loginFailure also dismisses this dialog.
                        super.error(call, code, msg, isThrowable);
                        loginFailure(code, msg);
                        showDialog(false);
                    }

                });
            }
        });


    }

    @Override
    protected boolean checkPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            showLongToast(Rm.string.input_new_pwd_hint);
            return false;
        } else {
            if (!PhoneValidator.isValidPassword(pwd)) {
                showLongToast(Rm.string.incorrect_pwd_alter);
                return false;
            }
        }
        return true;
    }
}
