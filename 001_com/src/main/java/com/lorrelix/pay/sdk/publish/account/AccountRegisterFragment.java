/*
 * Runs a registration screen that accepts either a plain account name or a phone number, together
 * with a password. A text watcher on the account field decides on each edit whether the text is a
 * phone number. It keeps that verdict in phoneValid and shows the SMS code row when the text
 * passes. On submit, phoneValid picks one of two requests: a code-based phone login, or an account
 * registration. Both success paths report the openid and token, save a User through
 * AccountManager, return the response as the activity result and finish. A shared progress dialog
 * covers the wait.
 */
package com.lorrelix.pay.sdk.publish.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.modle.UserRsp;
import com.lorrelix.pay.sdk.library.nodoubleclick.DebounceClick;
import com.lorrelix.pay.sdk.library.ui.BaseFragment;
import com.lorrelix.pay.sdk.library.utils.CountDownTimerUtil;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.library.utils.EncryptUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.ToastUtil;
import com.lorrelix.pay.sdk.library.widget.BadamEditText;
import com.lorrelix.pay.sdk.publish.api.UserApi;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.util.PhoneValidator;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountRegisterFragment extends BaseFragment {

    private LinearLayout rootLayout;
    private TextView phoneRegisterText; // 手机注册
    private LinearLayout backLayout;
    /**
     * Holds either an account name or a phone number; tapping its right-hand drawable clears it.
     */
    private BadamEditText accountEdit;
    private EditText passwordEdit;
    private EditText verificationCodeEdit;
    private Button getCodeButton;
    private Button loginButton;
    private FrameLayout codeLayout;

    /**
     * Kept so that a later successful code request can cancel the running countdown before
     * starting a new one.
     */
    private CountDownTimerUtil countDownTimer;
    /**
     * Written only by the account field's watcher and clear handler, and read by the login button
     * to choose phone login over registration. It is boxed, but it is only ever assigned a
     * non-null literal, so unboxing it in the click handler cannot meet null.
     */
    private Boolean phoneValid = false;
    /**
     * Built in initView and shown when a register or login request starts; each branch of the
     * callbacks below dismisses it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the views by layout id, then fills in the labels and builds the dialog. The listeners
     * in onViewCreated dereference these fields, so they must be bound first.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) findViewById(Rm.id.ll_root);
        phoneRegisterText = (TextView) findViewById(Rm.id.tv_phone_register);
        backLayout = (LinearLayout) findViewById(Rm.id.ll_back);
        accountEdit = (BadamEditText) findViewById(Rm.id.edt_account);
        passwordEdit = (EditText) findViewById(Rm.id.edt_pwd);
        loginButton = (Button) findViewById(Rm.id.btn_login_game);
        verificationCodeEdit = (EditText) findViewById(Rm.id.edt_verification_code);
        getCodeButton = (Button) findViewById(Rm.id.btn_get_code);
        codeLayout = (FrameLayout) findViewById(Rm.id.fl_code);
        initTexts();
        initProgressDialog();
    }

    private void initTexts() {
        setText(Rm.id.tv_badam_game, Rm.string.badam_game);
        setText(Rm.id.tv_account_register, Rm.string.account_register);
        setHint(Rm.id.edt_account, Rm.string.input_account_hint);
        setHint(Rm.id.edt_pwd, Rm.string.input_pwd_hint, 12);
        setText(loginButton, Rm.string.login_game);
        setText(Rm.id.tv_phone_register, Rm.string.go_phone_register);
    }

    @Override
    protected String getContentView() {
        return Rm.layout.account_register_layout;
    }

    /**
     * Attaches every handler: navigation, clearing the account field, live phone detection, the
     * code request and the submit.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneRegisterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the phone register screen and expects a result under request code 110.
                startFragmentForResult("phone_register", new Bundle(), 110);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment("sdk_entry", new Bundle());
            }
        });
        accountEdit.setDrawableRightListener(new BadamEditText.onDrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                // Clearing also hides the code row and resets phoneValid here directly. The
                // watcher below skips empty text, so it would not reset them.
                accountEdit.setText("");
                codeLayout.setVisibility(View.GONE);
                phoneValid = false;
            }
        });

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is skipped, so codeLayout and phoneValid keep their last state until
                // a character is typed or the drawable is tapped.
                if (s.length() > 0) {
                    // Re-run on every non-empty edit, so the code row follows whether the whole
                    // current text passes the phone check.
                    if (PhoneValidator.isValidPhone(s.toString())) {
                        codeLayout.setVisibility(View.VISIBLE);
                        phoneValid = true;
                    } else {
                        codeLayout.setVisibility(View.GONE);
                        phoneValid = false;
                    }
                }
            }
        });

        DebounceClick.onClick(getCodeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation happens before any request is built; an empty or malformed number
                // only shows a toast.
                String phoneNumber = accountEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    AccountRegisterFragment.this.showLongToast(Rm.string.input_phone_hint);
                } else if (!PhoneValidator.isValidPhone(phoneNumber)) {
                    AccountRegisterFragment.this.showLongToast(Rm.string.incorrect_phone_alter);
                } else {
                    // The request carries the app id and the device id, fixed channel, language
                    // and area values, and the typed mobile.
                    UserReq userReq = new UserReq(getActivity());
                    userReq.appid = PaySdkFacade.appId;
                    userReq.uuid = DeviceInfoUtil.getDeviceId(getActivity());
                    userReq.channel = "Hanker";
                    userReq.lang = 1;
                    userReq.area = 1;
                    userReq.mobile = phoneNumber;
                    // 发送验证码
                    sendSmsCode(userReq);
                    Logger.debug("get verfi sms...");
                    // Disabled as soon as the request is sent. The callbacks in sendSmsCode
                    // re-enable it on failure, or keep it disabled through the countdown.
                    getCodeButton.setClickable(false);
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are trimmed, so surrounding spaces never reach the server or
                // the checks.
                String account = accountEdit.getText().toString().trim();
                String pwd = passwordEdit.getText().toString().trim();
                String verificationCode = verificationCodeEdit.getText().toString().trim();

                // The checks run in order: account present, password present, password format.
                // Only then is a request built.
                if (TextUtils.isEmpty(account)) {
                    AccountRegisterFragment.this.showLongToast(Rm.string.input_account_hint);
                } else if (TextUtils.isEmpty(pwd)) {
                    AccountRegisterFragment.this.showLongToast(Rm.string.input_pwd_hint);
                } else if (!PhoneValidator.isValidPassword(pwd)) {
                    AccountRegisterFragment.this.showLongToast(Rm.string.incorrect_pwd_alter);
                } else {
                    UserReq req = new UserReq(mContext);
                    // Both branches send only the MD5 of the trimmed password.
                    req.password = EncryptUtil.MD5(pwd);
                    // When the last watcher verdict was a phone number, the account text is sent
                    // as mobile with the SMS code to loginByCode instead of being registered.
                    if (phoneValid) {
                        if (TextUtils.isEmpty(verificationCode)) {
                            AccountRegisterFragment.this.showLongToast(Rm.string.input_verification_code_hint);
                        } else {
                            req.mobile = account;
                            // Sent as an int, so "4821" becomes 4821 and any leading zeros are
                            // dropped.
                            req.code = Integer.parseInt(verificationCode);
                            phoneLogin(req);
                            // Shown right after enqueue, which returns at once; Retrofit delivers
                            // the callback on the main thread later, so the dialog is up before
                            // anything can dismiss it.
                            progressDialog.show();
                        }
                    } else {
                        req.account = account;
                        accountRegister(req);
                        progressDialog.show();
                    }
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
     * 账号注册
     */
    private void accountRegister(final UserReq req) {
        // Sends the AccountManager timestamp along with the request to the register call.
        int timestamp = AccountManager.getInstance().currentTimestamp();
        UserApi.switchService().register(timestamp, req).enqueue(new Callback<ServerResponse<UserRsp>>() {
            @Override
            public void onResponse(Call<ServerResponse<UserRsp>> call, Response<ServerResponse<UserRsp>> response) {
                // Only HTTP 200 is read as a reply. Any other status is logged and only dismisses
                // the dialog, without a toast.
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    progressDialog.dismiss();
                } else {
                    ServerResponse<UserRsp> svrRsp = response.body();
                    Logger.debug("accountRegister svrRsp.result = " + svrRsp.result);
                    // A result of 0 means the registration was accepted. Any other value shows the
                    // server's message and leaves the form open.
                    if (svrRsp.result == 0) {
                        UserRsp userRsp = svrRsp.data;
                        AccountRegisterFragment.this.showLongToast(Rm.string.register_success);
                        UserReq userReq = new UserReq(mContext);
                        userReq.openid = userRsp.openid;
                        userReq.token = userRsp.token;
                        // The new openid and token are reported before the user is stored.
                        PaySdkFacade.reportRole(userReq);
                        User user = new User();
                        // The stored user is stamped with the current app id, next to the ids
                        // returned by the server.
                        user.appid = PaySdkFacade.appId;
                        user.openid = userRsp.openid;
                        user.token = userRsp.token;
                        user.account = userRsp.account;
                        user.mobile = userRsp.mobile;

                        AccountManager.getInstance().saveUser2PrefList(user);
                        // The result goes back under the key account_register_result with code
                        // 131. The dialog is dismissed before finishActivity closes the screen.
                        AccountManager.getInstance().setIntentForResult(getActivity(), userRsp, "account_register_result", 131);
                        progressDialog.dismiss();
                        finishActivity();
                    } else {
                        AccountRegisterFragment.this.showLongToast(svrRsp.message);
                        progressDialog.dismiss();
                    }

                }
            }

            @Override
            public void onFailure(Call<ServerResponse<UserRsp>> call, Throwable t) {
                // Network or conversion failures leave the form as it was and show the throwable's
                // message.
                progressDialog.dismiss();
                ToastUtil.showLongToast(getActivity(), t.getMessage());
            }
        });

    }

    /**
     * 发送验证码
     */
    private void sendSmsCode(final UserReq req) {
        // Sends the timestamp and the request built by the code button to the getCode call. Each
        // callback decides whether the button becomes usable again.
        int timestamp = AccountManager.getInstance().currentTimestamp();
        UserApi.switchService().getCode(timestamp, req).enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    // Re-enables the button that the click handler disabled before the request.
                    getCodeButton.setClickable(true);
                } else {
                    ServerResponse svrRsp = response.body();
                    if (svrRsp.result == 0) {
                        // Success keeps the button disabled for the whole countdown.
                        getCodeButton.setClickable(false);

                        // Cancels any earlier countdown so that two timers never write to the
                        // button at once.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Runs 60000 ms in total with a 1000 ms step, so about 60 ticks, each
                        // showing the whole seconds left.
                        countDownTimer = new CountDownTimerUtil(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // isAttach stops the tick from touching views and resources while
                                // the fragment is not attached.
                                if (!isAttach) {
                                    return;
                                }
                                // An IllegalStateException from the colour or string lookup is
                                // caught and logged, so that tick does not crash.
                                try {
                                    getCodeButton.setTextColor(getColor(Rm.color.light_gray));
                                    // For example, 42500 ms left gives 42500 / 1000 = 42, placed
                                    // before the resend text.
                                    String text = millisUntilFinished / 1000 + getResString(Rm.string.resend);
                                    getCodeButton.setText(text);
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
                        }.start();
                    } else {
                        // If the server refuses, its message is shown and the button is re-enabled
                        // for another try.
                        showLongToast(svrRsp.message);
                        getCodeButton.setClickable(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // On a transport failure the button is freed and the throwable's message is shown.
                getCodeButton.setClickable(true);
                ToastUtil.showLongToast(getActivity(), t.getMessage());
            }
        });
    }

    /**
     * 登录接口
     */
    private void phoneLogin(final UserReq req) {
        // Sends the mobile and SMS code to loginByCode. Success mirrors accountRegister, but the
        // result returns under phone_register_result with code 111.
        int timestamp = AccountManager.getInstance().currentTimestamp();
        UserApi.switchService().loginByCode(timestamp, req).enqueue(new Callback<ServerResponse<UserRsp>>() {
            @Override
            public void onResponse(Call<ServerResponse<UserRsp>> call, Response<ServerResponse<UserRsp>> response) {
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    progressDialog.dismiss();
                } else {
                    ServerResponse<UserRsp> svrRsp = response.body();
                    if (svrRsp.result == 0) {
                        UserRsp loginData = svrRsp.data;
                        Logger.debug("login openid = " + loginData.openid);
                        UserReq userReq = new UserReq(mContext);
                        userReq.openid = loginData.openid;
                        userReq.token = loginData.token;
                        PaySdkFacade.reportRole(userReq);
                        User user = new User();
                        user.appid = PaySdkFacade.appId;
                        user.openid = loginData.openid;
                        user.token = loginData.token;
                        user.account = loginData.account;
                        user.mobile = loginData.mobile;
                        AccountManager.getInstance().saveUser2PrefList(user);
                        AccountManager.getInstance().setIntentForResult(getActivity(), loginData, "phone_register_result", 111);
                        finishActivity();
                    } else {
                        // A non-zero result shows the server's message and keeps the screen open
                        // for another attempt.
                        AccountRegisterFragment.this.showLongToast(svrRsp.message);
                    }
                    // Dismissed after both result branches, so on success this runs after
                    // finishActivity has already been called.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ServerResponse<UserRsp>> call, Throwable t) {
                // A transport failure dismisses the dialog and shows the throwable's message.
                progressDialog.dismiss();
                ToastUtil.showLongToast(getActivity(), t.getMessage());
            }
        });
    }
}
