/*
 * Logs a user in with an account name and password; the account may arrive filled in through the
 * fragment's account argument. The login button checks both fields, hashes the trimmed password
 * with MD5 and sends it through accountLogin. A spinner stays up until the callback dismisses it.
 * On a zero result the returned openid and token go to PaySdk, the full user is saved to the
 * cached account list for this appId, and the UserRsp is set as the activity result before the
 * activity closes. Side links switch to registration, phone login, password recovery, or back to
 * the account list.
 */
package com.lorrelix.pay.sdk.publish.ui;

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
import com.lorrelix.pay.sdk.library.ui.BaseFragment;
import com.lorrelix.pay.sdk.library.utils.EncryptUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.widget.BadamEditText;
import com.lorrelix.pay.sdk.publish.api.SdkApiClient;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 账号密码登录页面
 */

public class AccountLoginFragment extends BaseFragment {
    private TextView registerText, phoneLoginText, findPwdText;
    private Button loginButton;
    private BadamEditText accountInput;
    private EditText passwordInput;
    private LinearLayout backLayout;

    private ProgressDialog progressDialog;

    /**
     * Stays null when there are no arguments or no account key, and the input then keeps its
     * initial text.
     */
    private String presetAccount = null; //账号预设值

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取从外部传过来的account 参数（可能默认是没有account的）
        Bundle bundle = getArguments();
        if (bundle != null){
            presetAccount = bundle.getString("account");
        }
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        registerText = (TextView) findViewById(Rm.id.tv_register);
        phoneLoginText = (TextView) findViewById(Rm.id.tv_phone_login);
        findPwdText = (TextView) findViewById(Rm.id.tv_find_pwd);
        backLayout = (LinearLayout) findViewById(Rm.id.ll_back);
        accountInput = (BadamEditText) findViewById(Rm.id.edt_account);
        passwordInput = (EditText) findViewById(Rm.id.edt_pwd);
        loginButton = (Button) findViewById(Rm.id.btn_login_game);
        bindTexts();

        initDialog();
    }

    private void bindTexts(){
        setText(Rm.id.tv_badam_game, Rm.string.badam_game);
        setText(Rm.id.tv_account_login, Rm.string.account_login);
        setHint(Rm.id.edt_account, Rm.string.input_account_hint);
        setHint(Rm.id.edt_pwd, Rm.string.input_pwd_hint);
        setText(Rm.id.tv_find_pwd, Rm.string.find_back_pwd);
        setText(Rm.id.tv_phone_login, Rm.string.phone_login);
        setText(loginButton, Rm.string.login_game);
        setText(Rm.id.tv_register, Rm.string.go_register);
    }

    @Override
    protected String getContentView() {
        return Rm.layout.account_login_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here rather than in onCreate, which runs before the fragment's views exist.
        if (presetAccount != null){
            accountInput.setText(presetAccount);
        }
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragmentForResult("phone_register", new Bundle(), 110);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns to the account list screen, the same screen whose failed token
                // check sends users here.
                startFragment("account_list_login", new Bundle());
            }
        });
        phoneLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragmentForResult("phone_login", new Bundle(), 110);
            }
        });
        accountInput.setDrawableRightListener(new BadamEditText.onDrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                // Tapping the input's right-hand drawable clears the account text.
                accountInput.setText("");
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                // An empty account shows the phone-number hint toast, not the account hint. A
                // password made only of spaces counts as empty after trim.
                if (TextUtils.isEmpty(account)){
                    showLongToast(Rm.string.input_phone_hint);
                }else if (TextUtils.isEmpty(password)){
                    showLongToast(Rm.string.input_pwd_hint);
                }else{
                    UserReq user = new UserReq(mContext);
                    user.account = account;
                    // Only the MD5 hash of the trimmed password goes into the request. Leading or
                    // trailing spaces typed into the password are dropped before hashing.
                    user.password = EncryptUtil.MD5(password);
                    AccountLoginFragment.this.login(user);
                    // login only queues the call, and Retrofit on Android delivers callbacks on
                    // the main thread, so show runs before any callback can dismiss the dialog.
                    progressDialog.show();
                }
            }
        });

        findPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragment("find_back_pwd", new Bundle());
            }
        });
    }

    private void initDialog(){
        // 准备loading的dialog
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading。。。");
    }

    private void login(UserReq user){
        int timestamp = AccountManager.getInstance().currentTimestamp();
        SdkApiClient.switchService().accountLogin(timestamp, user).enqueue(new Callback<ServerResponse<UserRsp>>() {
            @Override
            public void onResponse(Call<ServerResponse<UserRsp>> call, Response<ServerResponse<UserRsp>> response) {
                // Each branch of onResponse, and onFailure as well, dismisses the dialog, so the
                // spinner comes down once the call ends.
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    progressDialog.dismiss();
                    return;
                }
                ServerResponse<UserRsp> svrRsp = response.body();
                // A nonzero result shows the server message and leaves the user on this screen to
                // try again.
                if (svrRsp.result != 0){
                    showLongToast(svrRsp.message);
                }else {
                    UserRsp userInfo = svrRsp.data;
                    //登录成功，返回上一页
                   showLongToast(Rm.string.login_success);

                    // set User info
                    UserReq userReq = new UserReq(mContext);
                    userReq.openid = userInfo.openid;
                    userReq.token = userInfo.token;
                    PaySdk.submitUserInfo(userReq);

                    // The cached User is tagged with the current appId, so the appid filter in
                    // AccountListFragment lists it next time.
                    User user = new User();
                    user.appid = PaySdk.appId;
                    user.openid = userInfo.openid;
                    user.token = userInfo.token;
                    user.account = userInfo.account;
                    user.mobile = userInfo.mobile;
                    AccountManager.getInstance().saveUser2PrefList(user); //加到缓存列表
                    // 设置返回值
                    AccountManager.getInstance().setIntentForResult(getActivity(), userInfo, "account_login_result", 141);
                    finishActivity();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ServerResponse<UserRsp>> call, Throwable t) {
                // A network failure only dismisses the spinner and shows no message.
                progressDialog.dismiss();
            }
        });
    }
}
