/*
 * Entry dialog that offers registration, account login or one-tap device login, and on open tries
 * to resume a locally saved session. When a saved user belongs to the current app id, its name is
 * toasted and its token is checked against the server. A valid token logs in automatically. An
 * invalid one either falls back to device-UUID login, when the stored account equals the device
 * id, or still completes login with the stored user. Both server calls here, checkToken and
 * fastLogin, are sent only after fetchServerTime delivers a timestamp, so each runs inside a
 * TimeCallback.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeCallback;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;
import com.lorrelix.pay.sdk.publish.util.AppUtil;

import retrofit2.Call;

public class SdkEnterDialog extends SecondBaseDialog{

    private Button mRegisterBtn;
    private Button mLoginBtn;
    private TextView mPlayTv;
    /**
     * Saved user read in onViewCreated; when it is null no token check runs and the dialog just
     * waits for a tap.
     */
    private User mUser = null;


    @Override
    public String getContentView() {
        return Rm.layout.sdk_enter_layout;
    }
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mRegisterBtn = (Button) findViewById(Rm.id.btn_register);
        mLoginBtn = (Button) findViewById(Rm.id.btn_login);
        mPlayTv = (TextView) findViewById(Rm.id.tv_play);

        // Must run after the three views are looked up, because setTextViewLan passes those fields
        // to setText.
        setTextViewLan();
    }

    private void setTextViewLan() {
        setText(Rm.id.tv_badam_game, Rm.string.badam_game);
        setText(mRegisterBtn, Rm.string.register);
        setText(mLoginBtn, Rm.string.login);
        setText(mPlayTv, Rm.string.play);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUser = AccountManager.getInstance().getUser();
        // The app id check keeps a session saved for another app from being reused: a stored user
        // whose appid differs from PaySdk.getCurrentAppId() is ignored.
        if (mUser != null && TextUtils.equals(mUser.getAppid(), PaySdk.getCurrentAppId())) {
            // 有登录用户（资料存在本地直接显示），验证Token有效性
            showNameShort(mUser);
            verifyToken(mUser);// 验证token
        }

        mRegisterBtn.setOnClickListener(new View.OnClickListener() { // 注册系统账户
            @Override
            public void onClick(View v) {
                toDialog(new PhoneRegisterDialog());
            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() { // 登录dialog
            @Override
            public void onClick(View v) {
                toDialog(new AccountListLoginDialog());
            }
        });

        mPlayTv.setOnClickListener(new View.OnClickListener() {// 直接登录
            @Override
            public void onClick(View v) {
                // The toast shows the device UUID, masked only if it matches the mobile pattern,
                // before the asynchronous fast login starts.
                showPhoneShort(getActivity(), AppUtil.getUuid(getActivity()));
                loginByUuid();
            }
        });
    }



    // 验证Token有效性
    private void verifyToken(final User user) {
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int ts) {
                // The server timestamp is sent with the user's openid and token, so the check
                // cannot start before fetchServerTime succeeds.
                AccountApi.swapServices().checkToken(mContext, ts, user.openid, user.token).enqueue(
                        new ApiCallback<NoneRspMsg>(mContext, "checkToken") {
                            @Override
                            public void success(NoneRspMsg data) {
                                autoLogin(user);// 自动登录
                            }

                            @Override
                            protected void error(Call<ServerResponse<NoneRspMsg>> call, int code, String desc, boolean isHandlerd) {
                                // The base error handling runs first, then the branch below
                                // decides how to recover.
                                super.error(call, code, desc, isHandlerd);
                                // A device account whose token was rejected is passed to
                                // AccountManager with the error code and replaced by a fresh UUID
                                // login; a named account is still logged in locally with the
                                // stored user, with loginSuccess given true.
                                if(TextUtils.equals(mUser.account, DeviceInfoUtil.getDeviceId(mContext))) {// account是设备号&&token无效
                                    AccountManager.getInstance().isInvalidToken(code, user);
                                    loginByUuid();
                                }else { // 账号登錄
                                    loginSuccess(user, true);
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * 一键登录
     */
    private void loginByUuid() {
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {

            @Override
            public void onSuccess(int ts) {
                // Fast login sends only the context and the server timestamp, no stored
                // credentials.
                AccountApi.swapServices().fastLogin(mContext, ts).enqueue(
                        new ApiCallback<UserCommRsp>(mContext, "fastLogin") {
                            @Override
                            public void success(UserCommRsp data) {
                                // This first User is built only to read its display name, which
                                // getUser sets to the device UUID; handleLoginSuccess builds its
                                // own copy from the same response.
                                User user = getUser(data);
                                handleLoginSuccess(data, user.account, user.getDisplayName());
                            }

                            @Override
                            protected void error(Call<ServerResponse<UserCommRsp>> call, int code, String desc, boolean isHandlerd) {
                                super.error(call, code, desc, isHandlerd);
                                // After the base handler, the server code and description go to
                                // loginFailure.
                                loginFailure(code, desc);
                            }
                        }
                );
            }
        });

    }




}
