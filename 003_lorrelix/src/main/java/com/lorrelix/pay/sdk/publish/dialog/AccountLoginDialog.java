package com.lorrelix.pay.sdk.publish.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeCallback;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;

/**
 * 账号密码登录（account.AccountLoginFragment 的弹窗版）
 */
public class AccountLoginDialog extends SecondBaseDialog {

    private TextView registerTv;
    private TextView phoneLoginTv;
    private TextView findPwdTv;
    private LinearLayout backLl;
    private EditText accountEdt;
    private EditText pwdEdt;
    private Button loginGameBtn;

    @Override
    protected String getContentView() {
        return Rm.layout.account_login_layout;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        registerTv = findViewById(Rm.id.tv_register);
        phoneLoginTv = findViewById(Rm.id.tv_phone_login);
        findPwdTv = findViewById(Rm.id.tv_find_pwd);
        backLl = findViewById(Rm.id.ll_back);
        accountEdt = findViewById(Rm.id.edt_account);
        pwdEdt = findViewById(Rm.id.edt_pwd);
        loginGameBtn = findViewById(Rm.id.btn_login_game);

        setText(Rm.id.tv_badam_game, Rm.string.badam_game);
        setText(Rm.id.tv_account_login, Rm.string.account_login);
        setHint(Rm.id.edt_account, Rm.string.input_account_hint);
        setHint(Rm.id.edt_pwd, Rm.string.input_pwd_hint, 12);
        setText(Rm.id.tv_find_pwd, Rm.string.find_back_pwd);
        setText(Rm.id.tv_phone_login, Rm.string.phone_login);
        setText(loginGameBtn, Rm.string.login_game);
        setText(Rm.id.tv_register, Rm.string.go_register);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.getString("account") != null) {
            accountEdt.setText(bundle.getString("account"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialog(new PhoneRegisterDialog());
            }
        });
        phoneLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialog(new PhoneLoginDialog());
            }
        });
        findPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialog(new FindBackPwdDialog());
            }
        });
        backLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDialog(new AccountListLoginDialog());
            }
        });
        loginGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEdt.getText().toString().trim();
                String pwd = pwdEdt.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showLongToast(Rm.string.input_account_hint);
                } else if (TextUtils.isEmpty(pwd)) {
                    showLongToast(Rm.string.input_pwd_hint);
                } else {
                    accountLogin(account, pwd);
                }
            }
        });
    }

    private void accountLogin(final String account, final String pwd) {
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int serverTime) {
                AccountApi.swapServices().accountLogin(mContext, serverTime, account, pwd)
                        .enqueue(new ApiCallback<UserCommRsp>(mContext, "accountLogin") {
                            @Override
                            public void success(UserCommRsp data) {
                                handleLoginSuccess(data, account, account);
                            }
                        });
            }
        });
    }
}
