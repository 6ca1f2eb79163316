/*
 * Lets a user sign in with a phone number and an SMS code, then hands the account back to the host
 * activity. The user first requests a code; on success, the request button is locked behind a
 * 60-second countdown. The login button then sends the phone and code to the server. A successful
 * login reports the role, saves the account to the stored user list, sets the activity result and
 * closes the activity. The progress dialog opened on submit is dismissed on every outcome, and the
 * links switch to account login, account registration or the SDK entry screen.
 */
package com.lorrelix.pay.sdk.publish.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.modle.UserRsp;
import com.lorrelix.pay.sdk.library.nodoubleclick.DebounceClick;
import com.lorrelix.pay.sdk.library.ui.BaseFragment;
import com.lorrelix.pay.sdk.library.utils.CountDownTimerUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.ToastUtil;
import com.lorrelix.pay.sdk.publish.api.UserApi;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;
import com.lorrelix.pay.sdk.publish.util.PhoneValidator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneLoginFragment extends BaseFragment {

    private LinearLayout rootLayout;
    private TextView accountRegisterLink;
    private TextView accountLoginLink;

    private LinearLayout backLayout;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button loginButton;

    /**
     * Holds the running resend countdown so that a new successful code request can cancel the old
     * one before starting another; null until the first success.
     */
    private CountDownTimerUtil countDownTimer;
    /**
     * Created in initView; shown when a login is submitted and dismissed by every branch of the
     * login callbacks.
     */
    private ProgressDialog progressDialog;

    public PhoneLoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        rootLayout = (LinearLayout)findViewById(Rm.id.ll_root);

        accountRegisterLink = (TextView)findViewById(Rm.id.tv_account_register);
        accountLoginLink = (TextView)findViewById(Rm.id.tv_account_login);
        backLayout = (LinearLayout)findViewById(Rm.id.ll_back);
        phoneEdit = (EditText)findViewById(Rm.id.edt_phone_number);
        codeEdit = (EditText)findViewById(Rm.id.edt_verification_code);
        getCodeButton = (Button)findViewById(Rm.id.btn_get_code);
        loginButton = (Button)findViewById(Rm.id.btn_login_game);

        // initProgressDialog must run here, before any click can reach progressDialog.show() in
        // the login listener.
        applyTexts();
        initProgressDialog();
    }


    /**
     * 绑定各元素文本内容
     */
    private void applyTexts() {
        setText(Rm.id.tv_badam_game, Rm.string.badam_game);
        setText(Rm.id.tv_phone_login, Rm.string.phone_login);
        setHint(Rm.id.edt_phone_number, Rm.string.input_phone_hint);
        setHint(Rm.id.edt_verification_code, Rm.string.input_verification_code_hint, 12);
        setText(getCodeButton, Rm.string.get_verification_code);
        setText(loginButton, Rm.string.login_game);
        setText(Rm.id.tv_account_login, Rm.string.account_login);
        setText(Rm.id.tv_account_register, Rm.string.go_register);
    }

    @Override
    protected String getContentView() {
        return Rm.layout.phone_login_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These listeners use the views found in initView, so those fields must already be
        // assigned. The account register and account login screens are started for a result with
        // codes 130 and 140, while the back link starts the entry screen without one.
        accountRegisterLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragmentForResult("account_register", new Bundle(), 130);
            }
        });
        accountLoginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragmentForResult("account_login", new Bundle(), 140);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment("sdk_entry",new Bundle());
            }
        });

        DebounceClick.onClick(getCodeButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-empty phone that passes PhoneValidator reaches the server; each
                // failure shows its own toast and sends nothing.
                String strPhone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(strPhone)) {
                    showLongToast(Rm.string.input_phone_hint);
                } else if (!PhoneValidator.isPhoneNumber(strPhone)) {
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else  {// 满足要求
                    UserReq userReq = new UserReq(mContext);
                    userReq.mobile = strPhone;
                    requestSmsCode(userReq);
                    Logger.debug("get verfi sms...");
                }
            }
        });
        /*引入手机快捷登录*/
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strPhone = phoneEdit.getText().toString().trim();
                String strCode = codeEdit.getText().toString().trim();
                // Checks run in order, so an empty phone is reported before an empty code, and the
                // format check runs only once both are present.
                if (TextUtils.isEmpty(strPhone)) {//请输入手机号
                    showLongToast(Rm.string.input_phone_hint);
                } else if (TextUtils.isEmpty(strCode)) {//请输入验证码
                    showLongToast(Rm.string.input_verification_code_hint);
                } else if (!PhoneValidator.isPhoneNumber(strPhone)) {//请输入正确格式电话号码
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else {  // 满足要求
                    UserReq userReq = new UserReq(mContext);
                    userReq.mobile = strPhone;
                    // Only emptiness of the code was checked, so Integer.parseInt takes it only as
                    // an optional sign plus digits within int range, e.g. "4821" becomes 4821; any
                    // other text throws NumberFormatException from this click handler.
                    userReq.code = Integer.parseInt(strCode);
                    // loginWithCode only enqueues the call, and Retrofit delivers its callbacks
                    // later on the Android main thread, so the dialog shown next is up before any
                    // callback can dismiss it.
                    loginWithCode(userReq);
                    //弹出进度条
                    progressDialog.show();
                }
            }
        });
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading\u3002\u3002\u3002");
    }

    /*获取验证码*/
    private void requestSmsCode(UserReq userReq) {
        int timestamp = AccountManager.getInstance().currentTimestamp();
        Call<ServerResponse> call = UserApi.getInstance().getCode(timestamp, userReq);
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // A non-200 status is only logged: the button stays clickable and no toast is
                // shown.
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    return;
                }

                ServerResponse svrRsp = response.body();
                if (svrRsp.result == 0) {
                    // The button stays unclickable until onFinish re-enables it; cancelling any
                    // earlier timer first keeps two countdowns from writing to the same button.
                    getCodeButton.setClickable(false);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimerUtil(60 * 1000, 1 * 1000) {
                        @Override
                        public void onTick(long millisecond) {
                            // Ticks that arrive while isAttach is false are skipped, so no
                            // resource lookup runs for them.
                            if (!isAttach) return;

                            try {
                                // Integer division turns the remaining milliseconds into whole
                                // seconds, e.g. 42750 gives "42" followed by the resend text; an
                                // IllegalStateException from the lookups is caught and logged
                                // instead of crashing the tick.
                                getCodeButton.setTextColor(getColor(Rm.color.light_gray));
                                String strTime = (millisecond / 1000) + getResString(Rm.string.resend);
                                getCodeButton.setText(strTime);

                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                Logger.error(e.getMessage());
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Undoes the three changes made when the code was sent: label, colour
                            // and clickability.
                            try {
                                getCodeButton.setText(
                                        getResString(Rm.string.get_verification_code));
                                getCodeButton.setTextColor(getColor(Rm.color.text_light));
                                getCodeButton.setClickable(true);

                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                Logger.error(e.getMessage());
                            }
                        }
                    }.start();
                } else {
                    // A non-zero result leaves the button usable and shows the server's message.
                    showLongToast( svrRsp.message);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Network or conversion failures show the throwable's message in a toast, and the
                // button is not locked.
                ToastUtil.showLongToast(getActivity(), t.getMessage());
            }
        });
    }
    /*用户使用*/
    private void loginWithCode(final UserReq userReq) {
        int timestamp = AccountManager.getInstance().currentTimestamp();
        Call<ServerResponse<UserRsp>> call = UserApi.getInstance().loginByCode(timestamp, userReq);
        call.enqueue(new Callback<ServerResponse<UserRsp>>() {
            @Override
            public void onResponse(Call<ServerResponse<UserRsp>> call, Response<ServerResponse<UserRsp>> response) {
                // Every exit from this callback dismisses the dialog shown on submit, including
                // this non-200 path, which otherwise only logs.
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    progressDialog.dismiss();
                    return;
                }

                ServerResponse<UserRsp> svrRsp = response.body();
                if (svrRsp.result == 0) {
                    UserRsp userRsp = svrRsp.data;
                    Logger.debug("login openid = " + userRsp.openid);

                    // The role report gets a fresh UserReq carrying just the new openid and token.
                    UserReq reportReq = new UserReq(mContext);
                    reportReq.openid = userRsp.openid;
                    reportReq.token = userRsp.token;
                    PaySdkFacade.reportRole(reportReq);

                    //把token，openid account mobile存入本地
                    User user = new User();
                    // The stored User takes its appid from the facade, not from the response; the
                    // phone register screen compares this appid to decide whether a stored account
                    // belongs to the current app.
                    user.appid = PaySdkFacade.appId;
                    user.openid = userRsp.openid;
                    user.token = userRsp.token;
                    user.account = userRsp.account;
                    user.mobile = userRsp.mobile;
                    AccountManager.getInstance().saveUser2PrefList(user);

                    //设置返回结果
                    AccountManager.getInstance().setIntentForResult(getActivity(), userRsp, "phone_login_result", 121);
                    // The result is set under the key "phone_login_result" with code 121 before
                    // the dialog is dismissed and the host activity is finished, so the caller
                    // receives it.
                    progressDialog.dismiss();
                    finishActivity();
                } else {
                    //隐藏进度条
                    progressDialog.dismiss();
                    showLongToast(svrRsp.message);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse<UserRsp>> call, Throwable t) {
                progressDialog.dismiss();
                // The dialog is dismissed before the toast so the user can retry.
                ToastUtil.showLongToast(getActivity(), t.getMessage());
            }
        });
    }
}
