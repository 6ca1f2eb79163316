/*
 * Runs a phone-number screen that requests an SMS code and then signs in through loginByCode,
 * which also acts as registration here. If the host activity was started with isSoftKeyboard true,
 * initView restyles the activity's root view. In that case, if a saved user for the current app id
 * has a mobile number, initView returns that user as the result and finishes without any request.
 * Otherwise, a successful code request starts a 60 second countdown on the code button, and login
 * sends the mobile plus the code. Success reports the role, saves the user, sets
 * phone_register_result and finishes the activity.
 */
package com.lorrelix.pay.sdk.publish.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.lorrelix.pay.sdk.publish.util.PhoneValidator;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneRegisterFragment extends BaseFragment {

    private LinearLayout titleLayout; // title 布局
    private TextView phoneRegisterText; // 手机注册文本
    private TextView accountRegisterText; // 账号注册文本
    private ImageView closeImage; // 关闭图片
    private EditText phoneEdit; // 手机号码输入框
    private EditText codeEdit; // 验证码输入框
    private Button getCodeButton; // 获取验证码
    private Button loginButton; // 登录

    /**
     * Kept so that a repeated successful code request cancels the previous countdown before
     * starting another.
     */
    private CountDownTimerUtil countDownTimer;
    /**
     * Built in initView, shown when register starts, and dismissed in every branch of its
     * callback.
     */
    private ProgressDialog progressDialog;

    /**
     * Read once from the host intent in onCreate. It stays false when the intent or the extra is
     * absent.
     */
    private boolean isSoftKeyboard = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            isSoftKeyboard = intent.getBooleanExtra("isSoftKeyboard", false);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        titleLayout = (LinearLayout) findViewById(Rm.id.ll_title);
        phoneRegisterText = (TextView) findViewById(Rm.id.tv_phone_register);
        accountRegisterText = (TextView) findViewById(Rm.id.tv_account_register);
        closeImage = (ImageView) findViewById(Rm.id.iv_close);
        phoneEdit = (EditText) findViewById(Rm.id.edt_phone_number);
        codeEdit = (EditText) findViewById(Rm.id.edt_verification_code);
        getCodeButton = (Button) findViewById(Rm.id.btn_get_code);
        loginButton = (Button) findViewById(Rm.id.btn_login_game);

        // Fetched before the branch, but used only when isSoftKeyboard is set.
        User user = AccountManager.getInstance().getUser();

        if (isSoftKeyboard) {
            if (getActivity() != null) {
                // Looked up in the activity's view hierarchy, not in this fragment's view.
                View bgView = getActivity().findViewById(mRes.getId(Rm.id.root_layout));
                if (bgView != null) {
                    // The shadow background is applied only on API 16 and above. The 10 px bottom
                    // padding applies on every version.
                    if (Build.VERSION.SDK_INT >= 16) {
                        bgView.setBackgroundResource(mRes.getDrawable(Rm.drawable.app_shadow));
                    }
                    bgView.setPadding(0, 0, 0, 10);
                }
            }

            // The shortcut needs a saved user whose appid equals the current app id and whose
            // mobile is non-empty. For example, a saved account-only user with an empty mobile
            // falls through to the normal form.
            if (user != null && user.appid.equals(PaySdkFacade.appId) && !TextUtils.isEmpty(user.mobile)) {
                loginWithSavedUser(user);
            }
        }
        // Runs even after the shortcut has finished the activity, so the labels and dialog are
        // always set up.
        initTexts();
        initProgressDialog();
    }

    private void initTexts() {
        setText(Rm.id.tv_phone_register, Rm.string.app_register);
        setHint(Rm.id.edt_phone_number, Rm.string.input_phone_hint);
        setHint(Rm.id.edt_verification_code, Rm.string.input_verification_code_hint);
        setText(getCodeButton, Rm.string.get_verification_code);
        setText(loginButton, Rm.string.login);
        setText(Rm.id.tv_app_register_desc, Rm.string.app_register_desc);
    }

    @Override
    protected String getContentView() {
        return Rm.layout.phone_register_app_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close finishes the whole host activity directly, without setting any result.
                getActivity().finish();
            }
        });
        DebounceClick.onClick(getCodeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    PhoneRegisterFragment.this.showLongToast(Rm.string.input_phone_hint);
                } else if (!PhoneValidator.isValidPhone(phoneNumber)) {
                    PhoneRegisterFragment.this.showLongToast(Rm.string.incorrect_phone_alter);
                } else {
                    // Only the mobile is set here, whereas the account screen's code request also
                    // fills the app id, device and channel fields.
                    UserReq userReq = new UserReq(mContext);
                    userReq.mobile = phoneNumber;
                    // 发送验证码
                    sendSmsCode(userReq);
                }
            }
        });

        // The checks run in order: phone empty, code empty, phone format. The code is parsed to an
        // int only after all of them pass.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = phoneEdit.getText().toString().trim();
                String verificationCode = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    PhoneRegisterFragment.this.showLongToast(Rm.string.input_phone_hint);
                } else if (TextUtils.isEmpty(verificationCode)) {
                    PhoneRegisterFragment.this.showLongToast(Rm.string.input_verification_code_hint);
                } else if (!PhoneValidator.isValidPhone(phoneNumber)) {
                    PhoneRegisterFragment.this.showLongToast(Rm.string.incorrect_phone_alter);
                } else {
                    UserReq userReq = new UserReq(mContext);
                    userReq.mobile = phoneNumber;
                    userReq.code = Integer.parseInt(verificationCode);
                    register(userReq);
                    // Shown right after enqueue. The register callbacks dismiss it on every
                    // outcome.
                    progressDialog.show();
                }
            }
        });
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading。。。");
    }


    private void sendSmsCode(final UserReq req) {
        // Unlike the account screen, the code button is not disabled before this request, and a
        // non-200 or refused reply leaves it clickable. Only a successful reply locks it for the
        // countdown.
        int timestamp = AccountManager.getInstance().currentTimestamp();
        UserApi.switchService().getCode(timestamp, req).enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                } else {
                    ServerResponse svrRsp = response.body();
                    if (svrRsp.result == 0) {
                        getCodeButton.setClickable(false);

                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // 60000 ms in total with 1000 ms ticks. For example, 30000 ms left shows
                        // 30 before the resend text.
                        countDownTimer = new CountDownTimerUtil(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Ticks while the fragment is not attached are skipped, so no view
                                // or resource lookup runs then.
                                if (!isAttach) {
                                    return;
                                }
                                try {
                                    getCodeButton.setTextColor(getColor(Rm.color.light_gray));
                                    String text = millisUntilFinished / 1000 + getResString(Rm.string.resend);
                                    getCodeButton.setText(text);
                                    // Each tick also makes the code field focusable.
                                    codeEdit.setFocusable(true);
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
                        PhoneRegisterFragment.this.showLongToast(svrRsp.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // A network failure shows a fixed prefix followed by the throwable's message; the
                // button is left as it was.
                ToastUtil.showLongToast(getActivity(), "Check your network!!!" + t.getMessage());
            }
        });
    }

    /**
     * Uses loginByCode, so a phone registration is the same request as a code login. Success
     * returns the UserRsp under phone_register_result with request code 111.
     */
    private void register(final UserReq req) {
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
                        UserRsp phoneRegisterData = svrRsp.data;
                        UserReq userReq = new UserReq(mContext);
                        userReq.openid = phoneRegisterData.openid;
                        userReq.token = phoneRegisterData.token;
                        // The openid and token are reported before the user is saved and the
                        // result is set.
                        PaySdkFacade.reportRole(userReq);
                        User user = new User();
                        user.appid = PaySdkFacade.appId;
                        user.openid = phoneRegisterData.openid;
                        user.token = phoneRegisterData.token;
                        user.account = phoneRegisterData.account;
                        user.mobile = phoneRegisterData.mobile;

                        AccountManager.getInstance().saveUser2PrefList(user);
                        AccountManager.getInstance().setIntentForResult(getActivity(), phoneRegisterData, "phone_register_result", 111);
                        progressDialog.dismiss();

                        finishActivity();
                    } else {
                        // A non-zero result shows the server's message and dismisses the dialog,
                        // leaving the entered values in place.
                        showLongToast(svrRsp.message);
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerResponse<UserRsp>> call, Throwable t) {
                progressDialog.dismiss();
                ToastUtil.showLongToast(getActivity(), "Check your network!!!" + t.getMessage());
            }
        });
    }

    /**
     * Builds a UserRsp from the stored fields so the caller gets the same result shape as after a
     * network login. It then reports the role with the stored openid and token and finishes
     * without calling loginByCode.
     */
    private void loginWithSavedUser(User user) {
        if (user != null) {
            UserRsp userRsp = new UserRsp();
            userRsp.openid = user.openid;
            userRsp.token = user.token;
            userRsp.account = user.account;
            userRsp.mobile = user.mobile;
            AccountManager.getInstance().setIntentForResult(getActivity(), userRsp, "phone_register_result", 111);
            // Built with the no-argument constructor, unlike every other request in these screens,
            // which is given a context.
            UserReq req = new UserReq();
            req.openid = user.openid;
            req.token = user.token;
            PaySdkFacade.reportRole(req);
            finishActivity();
        }
    }

}
