/*
 * Registers or signs in by phone number and SMS code and returns the resulting account to the host
 * activity, with a shortcut when the host intent flags "isSoftKeyboard". In that case, a stored
 * user for the current app id with a mobile number is returned at once by autoLogin, without any
 * request. Otherwise, the back link and divider are hidden and the header is relabelled. The code
 * request, countdown and submit flow follow the phone login screen, but the submit reports its
 * result as "phone_register_result" with code 111, the same key and code autoLogin uses.
 */
package com.lorrelix.pay.sdk.publish.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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

//手机注册
public class PhoneRegisterFragment2 extends BaseFragment {

    private LinearLayout rootLayout;
    private TextView accountRegisterLink;
    private TextView phoneRegisterLink;

    private LinearLayout backLayout;
    private View dividerView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button registerButton;

    private CountDownTimerUtil countDownTimer;
    private ProgressDialog progressDialog;
    /**
     * Read from the host activity's intent in onCreate, so it is fixed before initView chooses
     * between autoLogin and the relabelled layout; it stays false when the intent or the extra is
     * missing.
     */
    private boolean openedFromKeyboard = false;

    public PhoneRegisterFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by the time onCreate runs, so the host activity's intent can be
        // read here.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            openedFromKeyboard = intent.getBooleanExtra("isSoftKeyboard", false);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        rootLayout = (LinearLayout)findViewById(Rm.id.ll_root);

        phoneRegisterLink = (TextView)findViewById(Rm.id.tv_phone_register);
        accountRegisterLink = (TextView)findViewById(Rm.id.tv_account_register);

        dividerView = findViewById(Rm.id.dv_vw);

        backLayout = (LinearLayout)findViewById(Rm.id.ll_back);
        phoneEdit = (EditText)findViewById(Rm.id.edt_phone_number);
        codeEdit = (EditText)findViewById(Rm.id.edt_verification_code);
        getCodeButton = (Button)findViewById(Rm.id.btn_get_code);
        registerButton = (Button)findViewById(Rm.id.btn_login_game);

        // Read before the branch so that autoLogin can work from the stored account; when not
        // opened from the keyboard, this value is not used.
        User userExist = AccountManager.getInstance().getUser();
        if (openedFromKeyboard) {
            // All three checks must hold: a stored user exists, its appid equals the current
            // PaySdkFacade.appId, and its mobile is non-empty; a stored account from another app
            // id falls through to the relabelled layout.
            if (userExist != null
                    && userExist.appid.equals(PaySdkFacade.appId)
                    && !TextUtils.isEmpty(userExist.mobile)) {
                autoLogin(userExist);
            } else {
                // 如果没有绑定手机号，则显示手机号登录界面
                backLayout.setVisibility(View.INVISIBLE);
                // INVISIBLE keeps the space of the back link and divider in the layout, unlike the
                // GONE used for the account-register link below, which removes it.
                dividerView.setVisibility(View.INVISIBLE);

                // Fixed literal labels set directly rather than through Rm.string resources.
                phoneRegisterLink.setText("\u062a\u0649\u0644\u0641\u06c7\u0646 \u0646\u06c7\u0645\u06c7\u0631\u0649 \u0626\u0627\u0631\u0642\u0649\u0644\u0649\u0642 \u0643\u0649\u0631\u0649\u067e \u0642\u0649\u0632\u0649\u0644 \u0628\u0648\u0644\u0627\u0642 \u0626\u06d0\u0644\u0649\u0634");
                registerButton.setText("\u0642\u0649\u0632\u0649\u0644 \u0628\u0648\u0644\u0627\u0642 \u0626\u06d0\u0649\u0644\u0649\u0634");
                phoneRegisterLink.setGravity(Gravity.CENTER);
                accountRegisterLink.setVisibility(View.GONE);
            }
        }

        // initProgressDialog must run before the register button can be clicked, since its
        // listener calls progressDialog.show().
        applyTexts();
        initProgressDialog();
    }

    /**
     * 绑定各元素文本内容
     */
    private void applyTexts() {
        setText(Rm.id.tv_badam_game, Rm.string.badam_game);
        setText(Rm.id.tv_phone_register, Rm.string.phone_register);
        setHint(Rm.id.edt_phone_number, Rm.string.input_phone_hint);
        setHint(Rm.id.edt_verification_code, Rm.string.input_verification_code_hint, 12);
        setText(getCodeButton, Rm.string.get_verification_code);
        setText(registerButton, Rm.string.login_game);
        setText(Rm.id.tv_account_register, Rm.string.go_account_register);
    }

    @Override
    protected String getContentView() {
        return Rm.layout.phone_register_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These listeners use the views found in initView; this screen has no account-login link,
        // only account registration with request code 130 and the back link to the SDK entry
        // screen.
        accountRegisterLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragmentForResult("account_register", new Bundle(), 130);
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
                // Only a non-empty phone that passes PhoneValidator is sent; each failure shows a
                // toast and no request is made.
                String strPhone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(strPhone)) {
                    showLongToast(Rm.string.input_phone_hint);
                } else if (!PhoneValidator.isPhoneNumber(strPhone)) {
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else  {// 满足要求
                    UserReq userReq = new UserReq(mContext);
                    userReq.mobile = strPhone;
                    requestSmsCode(userReq);
                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strPhone = phoneEdit.getText().toString().trim();
                String strCode = codeEdit.getText().toString().trim();
                // Checks run in order, so an empty phone is reported before an empty code, and the
                // phone format is checked last.
                if (TextUtils.isEmpty(strPhone)) {//请输入手机号
                    showLongToast(Rm.string.input_phone_hint);
                } else if (TextUtils.isEmpty(strCode)) {//请输入验证码
                    showLongToast(Rm.string.input_verification_code_hint);
                } else if (!PhoneValidator.isPhoneNumber(strPhone)) {//请输入正确格式电话号码
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else {  // 满足要求
                    UserReq userReq = new UserReq(mContext);
                    userReq.mobile = strPhone;
                    // Integer.parseInt takes only an optional sign and digits within int range,
                    // e.g. "4821" becomes 4821; other text throws NumberFormatException, because
                    // only emptiness was checked above.
                    userReq.code = Integer.parseInt(strCode);
                    // registerWithCode only enqueues the call, and Retrofit runs its callbacks
                    // later on the main thread, so the dialog shown next is up before any callback
                    // dismisses it.
                    registerWithCode(userReq);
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
                // A non-200 status is only logged; the button stays clickable and no toast is
                // shown.
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    return;
                }

                ServerResponse svrRsp = response.body();
                if (svrRsp.result == 0) {
                    // The button is locked until onFinish; any earlier countdown is cancelled
                    // first so that only one timer updates it.
                    getCodeButton.setClickable(false);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimerUtil(60 * 1000, 1 * 1000) {
                        @Override
                        public void onTick(long millisecond) {
                            // Ticks while isAttach is false are skipped before any resource
                            // lookup.
                            if (!isAttach) return;

                            try {
                                getCodeButton.setTextColor(getColor(Rm.color.light_gray));
                                // Integer division turns the remaining milliseconds into whole
                                // seconds, e.g. 42750 gives "42" followed by the resend text; an
                                // IllegalStateException from the lookups is caught and logged.
                                String strTime = (millisecond / 1000) + getResString(Rm.string.resend);
                                getCodeButton.setText(strTime);
                                // Unlike on the login screen, each tick also makes the code field
                                // focusable.
                                codeEdit.setFocusable(true);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                Logger.error(e.getMessage());
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Restores the label, colour and clickability changed when the code
                            // was sent.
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
                    // A non-zero result shows the server's message and leaves the button usable.
                    showLongToast(svrRsp.message);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // The toast prefixes the throwable's message with a fixed network hint.
                ToastUtil.showLongToast(getActivity(), "Check your network!!!" + t.getMessage());
            }
        });
    }
    /*用户使用*/
    private void registerWithCode(final UserReq userReq) {
        int timestamp = AccountManager.getInstance().currentTimestamp();
        // Uses the same loginByCode endpoint as the phone login screen; only the result key and
        // code differ.
        Call<ServerResponse<UserRsp>> call = UserApi.getInstance().loginByCode(timestamp, userReq);
        call.enqueue(new Callback<ServerResponse<UserRsp>>() {
            @Override
            public void onResponse(Call<ServerResponse<UserRsp>> call, Response<ServerResponse<UserRsp>> response) {
                // Every exit dismisses the dialog shown on submit; this non-200 path otherwise
                // only logs.
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    progressDialog.dismiss();
                    return;
                }

                ServerResponse<UserRsp> svrRsp = response.body();
                if (svrRsp.result == 0) {
                    UserRsp userRsp = svrRsp.data;

                    // The role report carries only the openid and token from the response.
                    UserReq reportReq = new UserReq(mContext);
                    reportReq.openid = userRsp.openid;
                    reportReq.token = userRsp.token;
                    PaySdkFacade.reportRole(reportReq);

                    //把token，openid account mobile存入本地
                    User user = new User();
                    // appid comes from the facade; the isSoftKeyboard check in initView compares
                    // against it to accept this stored user later.
                    user.appid = PaySdkFacade.appId;
                    user.openid = userRsp.openid;
                    user.token = userRsp.token;
                    user.account = userRsp.account;
                    user.mobile = userRsp.mobile;
                    AccountManager.getInstance().saveUser2PrefList(user);

                    //设置返回结果
                    AccountManager.getInstance().setIntentForResult(getActivity(), userRsp, "phone_register_result", 111);
                    // The result goes out as "phone_register_result" with code 111 before the
                    // dialog closes and the host activity finishes.
                    progressDialog.dismiss();
                    finishActivity();
                } else {
                    showLongToast(svrRsp.message);
                    //隐藏进度条
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ServerResponse<UserRsp>> call, Throwable t) {
                // Dismissing before the toast lets the user retry.
                progressDialog.dismiss();
                ToastUtil.showLongToast(getActivity(), "Check your network!!!" + t.getMessage());
            }
        });
    }
    //自动登录
    private void autoLogin(User user) {
        // 有已存在的用户
        if (user != null) {
            // Builds the response from the stored fields, so the caller gets the same result key
            // and code as after a server registration, with no network request; nothing happens
            // for a null user.
            UserRsp userRsp = new UserRsp();
            userRsp.openid = user.openid;
            userRsp.token = user.token;
            userRsp.account = user.account;
            userRsp.mobile = user.mobile;

            //设置返回结果
            AccountManager.getInstance().setIntentForResult(getActivity(), userRsp,
                   "phone_register_result", 111);

            //自动登录上报
            UserReq reportReq = new UserReq();
            // The report uses the no-argument UserReq constructor, unlike the context-taking one
            // used after a server login.
            reportReq.openid = user.openid;
            reportReq.token = user.token;
            PaySdkFacade.reportRole(reportReq);

            //关闭
            finishActivity();
        }
    }

}
