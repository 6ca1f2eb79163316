/*
 * Lets a user reset a forgotten password by phone number. The get-code button checks the phone
 * number and asks the server for an SMS code, then stays locked behind a sixty-second countdown.
 * The OK button checks the phone number, the code and the new password and submits them. Both
 * requests go through SdkApiClient with a timestamp from AccountManager and run asynchronously
 * through Retrofit. The get-code button's clickable state and the shared countDownTimer field
 * carry state between the click handlers, the network callbacks and the timer. The listeners set
 * up in onViewCreated rely on the views and dialog that initView assigns.
 */
package com.lorrelix.pay.sdk.publish.ui;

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
import com.lorrelix.pay.sdk.publish.api.SdkApiClient;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.util.PhoneValidator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindBackPwdFragment extends BaseFragment {
    private LinearLayout titleLayout;
    private EditText newPwdInput;
    private EditText phoneInput;
    private EditText codeInput;

    private Button getCodeButton;
    private Button okButton;

    /**
     * Holds the running resend countdown so that a later successful request can cancel it before
     * starting another; it is null until the first code is accepted.
     */
    private CountDownTimerUtil countDownTimer;
    /**
     * Built once in initView and shown while a password reset is pending; each outcome of
     * submitNewPassword dismisses it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Looks up the inputs and buttons once, inside the layout named by getContentView; the
        // click listeners and network callbacks below read these fields.
        titleLayout = (LinearLayout) findViewById(Rm.id.ll_title);
        phoneInput = (EditText) findViewById(Rm.id.edt_phone_number);
        codeInput = (EditText) findViewById(Rm.id.edt_verification_code);
        newPwdInput = (EditText) findViewById(Rm.id.edt_new_pwd);

        getCodeButton = (Button) findViewById(Rm.id.btn_get_code);
        okButton = (Button) findViewById(Rm.id.btn_ok);

        // Creating the dialog here means it exists before the OK button can show it.
        initTexts();
        initProgressDialog();
    }

    /**
     * Fills the title, the hints and the button captions from string resources, reaching the title
     * and inputs by id and the two buttons through their fields.
     */
    private void initTexts() {
        setText(Rm.id.find_back_pwd, Rm.string.find_back_pwd);
        setHint(Rm.id.edt_phone_number, Rm.string.input_phone_hint);
        setHint(Rm.id.edt_verification_code, Rm.string.input_verification_code_hint);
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

        // Tapping the title switches to the account_login fragment with an empty bundle.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment("account_login", new Bundle());
            }
        });

        DebounceClick.onClick(getCodeButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneInput.getText().toString().trim();
                // An empty phone number shows the input hint and an invalid one shows the format
                // alert; in both cases no request is sent.
                if (TextUtils.isEmpty(phone)) {
                    showLongToast(Rm.string.input_phone_hint);
                } else if (!PhoneValidator.isValidPhone(phone)){
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else {
                    UserReq userReq = new UserReq(mContext);
                    userReq.mobile = phone;
                    requestSmsCode(userReq);
                    Logger.debug("get verfi sms...");
                    // Disabling the button as soon as the request is queued prevents a second SMS
                    // request while the first is pending; the callbacks and the countdown's
                    // onFinish are where it becomes clickable again.
                    getCodeButton.setClickable(false);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newPwd = newPwdInput.getText().toString().trim();
                String phone = phoneInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();

                // Only the first failing check is reported, in this order: phone, new password and
                // code for emptiness, then phone and password for format.
                if (TextUtils.isEmpty(phone)) {
                    showLongToast(Rm.string.input_phone_hint);
                } else if (TextUtils.isEmpty(newPwd)) {
                    showLongToast(Rm.string.input_new_pwd_hint);
                } else if (TextUtils.isEmpty(code)) {
                    showLongToast(Rm.string.input_verification_code_hint);
                } else if (!PhoneValidator.isValidPhone(phone)){
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else if (!PhoneValidator.isValidPassword(newPwd)) {
                    showLongToast(Rm.string.incorrect_pwd_alter);
                } else {
                    UserReq userReq = new UserReq(mContext);
                    userReq.mobile = phone;
                    // The request carries the code as an int, so the typed text is parsed here.
                    userReq.code = Integer.parseInt(code);
                    // The request carries the EncryptUtil.MD5 result of the new password rather
                    // than the typed text.
                    userReq.password = EncryptUtil.MD5(newPwd);
                    submitNewPassword(userReq);
                    progressDialog.show();
                }
            }
        });
    }

    private void initProgressDialog(){
        progressDialog = new ProgressDialog(getActivity());    // 实例化
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);    // 设置进度条风格
        progressDialog.setMessage("Loading。。。");    // 设置ProgressDialog 提示信息
    }


    private void requestSmsCode(UserReq user){
        // Each request passes AccountManager's current timestamp as a separate argument alongside
        // the UserReq.
        int timestamp = AccountManager.getInstance().currentTimestamp();

        Call<ServerResponse> call
                = SdkApiClient.getApi().requestCode(timestamp, user);
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> svrRsp) {
                // Any HTTP status other than 200 counts as a failure: it is logged and the button
                // is re-enabled so the user can ask again.
                if (svrRsp.code() != 200) {
                    Logger.error("request  server fail. http %d", svrRsp.code());
                    getCodeButton.setClickable(true);
                    return;
                }

                ServerResponse serverRsp = svrRsp.body();
                // A result of 0 means the server accepted the request; any other value shows the
                // server's message and re-enables the button.
                if (serverRsp.result == 0) {
                    getCodeButton.setClickable(false);
                    // A timer left from an earlier request is cancelled first, so two countdowns
                    // never write to the same button.
                    if(countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Counts down 60000 ms in 1000 ms steps, and the button stays disabled until
                    // onFinish.
                    countDownTimer = new CountDownTimerUtil(1000*60, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // When isAttach is false the tick skips its resource lookups and
                            // leaves the button as it is.
                            if (!isAttach){
                                return;
                            }
                            try {
                                getCodeButton.setTextColor(getColor(Rm.color.light_gray));
                                // Shows the whole seconds left, followed by the resend text; for
                                // example, 45300 ms gives 45300 / 1000 = 45.
                                String time = "" + millisUntilFinished / 1000 + getResString(Rm.string.resend);
                                getCodeButton.setText(time);
                            }catch (IllegalStateException e){
                                e.printStackTrace();
                                Logger.error(e.getMessage());
                            }
                        }
                        @Override
                        public void onFinish() {
                            try {
                                // After the 60 seconds, restores the original caption and colour
                                // and makes the button clickable again.
                                getCodeButton.setText(getResString(Rm.string.get_verification_code));
                                getCodeButton.setTextColor(getColor(Rm.color.orange));
                                getCodeButton.setClickable(true);
                            }catch (IllegalStateException e){
                                e.printStackTrace();
                                Logger.error(e.getMessage());
                            }
                        }
                    };
                    countDownTimer.start();
                } else {
                    showLongToast(serverRsp.message);
                    getCodeButton.setClickable(true);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // A network failure is logged and re-enables the button so another request can be
                // made.
                Logger.error("request  server fail. " + t.getMessage());
                getCodeButton.setClickable(true);
            }
        });
    }

    private void submitNewPassword(UserReq user){
        int timestamp = AccountManager.getInstance().currentTimestamp();

        Call<ServerResponse> call
                = SdkApiClient.getApi().findPassword(timestamp, user);
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> svrRsp) {
                // A non-200 status shows the HTTP status message (String.valueOf turns a null
                // message into text) and dismisses the dialog.
                if (svrRsp.code() != 200) {
                    Logger.error("request  server fail. http %d", svrRsp.code());
                    showLongToast(String.valueOf(svrRsp.message()));
                    progressDialog.dismiss();
                    return;
                }

                ServerResponse serverRsp = svrRsp.body();
                Logger.debug("AccountLogin svrRsp.result = " + serverRsp.result);
                // Result 0 shows the success text and closes the host activity; any other result
                // shows the server's message and leaves the form open for another try.
                if (serverRsp.result == 0) {
                    showLongToast(Rm.string.find_pwd_success);
                    finishActivity();
                } else {
                    showLongToast(serverRsp.message);
                }
                // Dismissed after both branches, so the dialog closes whatever result the server
                // returns.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // A transport failure shows the exception message and also dismisses the dialog.
                Logger.error("request  server fail. " + t.getMessage());
                showLongToast(String.valueOf(t.getMessage()));
                progressDialog.dismiss();
            }
        });
    }
}
