/*
 * Resets a forgotten password using the phone number and an SMS verification code. The get-code
 * button checks the number, disables itself and calls requestCode. The button comes back on any
 * failure, or else stays off for a 60-second countdown. The OK button checks number, code and new
 * password, hashes the password with EncryptUtil.MD5 and calls resetPassword under a spinner
 * dialog; success finishes the hosting activity. The reset request carries no openid or token,
 * only mobile, code and hashed password. Tapping the title row opens the account_login fragment.
 */
package com.lorrelix.pay.sdk.publish.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.nodoubleclick.DebounceClick;
import com.lorrelix.pay.sdk.library.ui.BaseFragment;
import com.lorrelix.pay.sdk.library.utils.CountDownTimerUtil;
import com.lorrelix.pay.sdk.library.utils.EncryptUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.ToastUtil;
import com.lorrelix.pay.sdk.publish.api.UserApi;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.util.PhoneValidator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindBackPwdFragment extends BaseFragment {
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText newPwdEdit;
    private Button getCodeButton;
    private Button okButton;
    private LinearLayout titleLayout;
    /**
     * Countdown started after a code is sent; any earlier one is cancelled before the new one is
     * made.
     */
    private CountDownTimerUtil countDownTimer;
    /**
     * Spinner shown while resetPassword is pending; each of its callback paths dismisses it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        titleLayout = (LinearLayout) findViewById(Rm.id.ll_title);
        phoneEdit = (EditText) findViewById(Rm.id.edt_phone_number);
        codeEdit = (EditText) findViewById(Rm.id.edt_verification_code);
        newPwdEdit = (EditText) findViewById(Rm.id.edt_new_pwd);
        getCodeButton = (Button) findViewById(Rm.id.btn_get_code);
        okButton = (Button) findViewById(Rm.id.btn_ok);
        setupTexts();
        initProgressDialog();
    }

    private void setupTexts() {
        setText(Rm.id.find_back_pwd, Rm.string.find_back_pwd);
        setHint(Rm.id.edt_phone_number, Rm.string.input_phone_hint);
        setHint(Rm.id.edt_verification_code, Rm.string.input_verification_code_hint, 12);
        setText(getCodeButton, Rm.string.get_verification_code);
        setHint(Rm.id.edt_new_pwd, Rm.string.input_new_pwd_hint);
        setText(okButton, Rm.string.ok);
    }

    @Override
    protected String getContentView() {
        return Rm.layout.activity_find_back_pwd;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragment("account_login", new Bundle());
            }
        });
        DebounceClick.onClick(getCodeButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneEdit.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    showLongToast(Rm.string.input_phone_hint);
                } else if (!PhoneValidator.isValidPhone(phone)) {
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else {
                    UserReq req = new UserReq(mContext);
                    req.mobile = phone;
                    // The button is disabled before the request rather than on success, so repeat
                    // taps are blocked while it is pending. Each failure path in requestCode turns
                    // it back on.
                    getCodeButton.setClickable(false);
                    requestCode(req);
                    Logger.debug("get verfi sms...");
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newPwd = newPwdEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();


                // Checks stop at the first failure, in the order empty phone, empty new password,
                // empty code, phone format, password format.
                if (TextUtils.isEmpty(phone)) {
                    showLongToast(Rm.string.input_phone_hint);
                } else if (TextUtils.isEmpty(newPwd)) {
                    showLongToast(Rm.string.input_new_pwd_hint);
                } else if (TextUtils.isEmpty(code)) {
                    showLongToast(Rm.string.input_verification_code_hint);
                } else if (!PhoneValidator.isValidPhone(phone)){
                     showLongToast(Rm.string.incorrect_phone_alter);
                } else if (!PhoneValidator.isValidPassword(newPwd)){
                    showLongToast(Rm.string.incorrect_pwd_alter);
                } else {
                    UserReq req = new UserReq(mContext);
                    req.mobile = phone;
                    // The code must be digits only for parseInt. The password leaves the device
                    // only as its EncryptUtil.MD5 value.
                    req.code = Integer.parseInt(code);
                    req.password = EncryptUtil.MD5(newPwd);
                    resetPassword(req);
                    progressDialog.show();
                }


            }
        });
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading。。。");
    }

    /**
     * Asks the server to send a code to req.mobile, stamped with AccountManager's current
     * timestamp. A non-200 status, a non-zero result and a transport failure each re-enable the
     * button. Only a zero result starts the countdown.
     */
    private void requestCode(final UserReq req) {
        int now = AccountManager.getInstance().currentTimestamp();
        UserApi api = UserApi.switchService();
        Call<ServerResponse> call = api.getCode(now, req);
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // Only logged, with no toast, before the button is released.
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    getCodeButton.setClickable(true);
                    return;
                }

                ServerResponse svrRsp = response.body();
                if(svrRsp.result != 0){
                    showLongToast(svrRsp.message);
                    getCodeButton.setClickable(true);
                    return;
                }
                // The click handler already disabled it. Setting it again keeps the button off
                // until the countdown's onFinish.
                getCodeButton.setClickable(false);
                // Cancelling the previous timer stops two countdowns from writing the button text
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimerUtil(60000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isAttach) {
                            return;
                        }
                        try {
                            getCodeButton.setTextColor(getColor(Rm.color.light_gray));
                            getCodeButton.setText(millisUntilFinished / 1000 + getResString(Rm.string.resend));
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            Logger.error(e.getMessage());
                        }


                    }

                    @Override
                    public void onFinish() {
                        try {
                            getCodeButton.setText(getResString(Rm.string.get_verification_code));
                            getCodeButton.setTextColor(getColor(Rm.color.text_light));
                            getCodeButton.setClickable(true);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            Logger.error(e.getMessage());
                        }


                    }
                };

                countDownTimer.start();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                getCodeButton.setClickable(true);
                ToastUtil.showLongToast(getActivity(), t.getMessage());
            }
        });
    }


    /**
     * Sends the reset stamped with the current timestamp. Result 0 shows the success toast and
     * finishes the hosting activity; any other result shows the server's message. Every path,
     * including a non-200 status and a transport failure, dismisses the dialog.
     */
    private void resetPassword(final UserReq req) {
        int now = AccountManager.getInstance().currentTimestamp();
        UserApi api = UserApi.switchService();
        Call<ServerResponse> call = api.findPassword(now, req);
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    progressDialog.dismiss();
                    return;
                }
                ServerResponse svrRsp = response.body();
                Logger.debug("AccountLogin svrRsp.result = " + svrRsp.result);

                if(svrRsp.result == 0){
                    showLongToast(Rm.string.find_pwd_success);
                    progressDialog.dismiss();
                    finishActivity();
                } else {
                    showLongToast(svrRsp.message);
                    progressDialog.dismiss();
                }



            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Transport failure: the throwable's message is shown through ToastUtil on the
                // hosting activity.
                progressDialog.dismiss();
                ToastUtil.showLongToast(getActivity(), t.getMessage());
            }
        });
    }



}
