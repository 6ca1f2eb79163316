/*
 * Runs a login with no visible form and picks the path from the stored user. A user from the
 * current app has its token checked, a user from another app is logged in by token, and with no
 * stored user a device-uuid login runs. Every network path fetches the server time first and ends
 * in the base class's handleLoginSuccess, autoLogin or loginFailure. A failed token check always
 * falls back to uuid login, and a token-login error does so when innerErrCode is false. initView
 * shrinks the container to zero size, so nothing shows while the requests run.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeCallback;
import com.lorrelix.pay.sdk.publish.api.TokenLoginCallback;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;
import com.lorrelix.pay.sdk.publish.util.AppUtil;

import retrofit2.Call;

public class QickLoginDialog extends SecondBaseDialog {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        User user = AccountManager.getInstance().getUser();
        if (user != null) {
            if (user.getAppid().equals(PaySdk.getCurrentAppId())) {
                //同一应用，验证 token
                verifyToken(user);
            } else {
                //通过 token 登录其他应用
                tokenLogin(user, PaySdk.getCurrentAppId());
            }
            // The choice is made in onCreate, before any view exists. The name is shown for both
            // token paths right away, not after the requests finish.
            showNameShort(user);
        } else {
            //uuid 帐号登录
            loginByUuid();
            // With no stored user, the device uuid is what gets shown.
            showPhoneShort(getActivity(), AppUtil.getUuid(getActivity()));
        }

    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        hideRootLayout();
    }

    @Override
    protected String getContentView() {
        // No layout resource is given; initView only shrinks the container obtained from
        // getContainerView.
        return null;
    }


    private void loginByUuid() {
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int serverTime) {
                AccountApi.swapServices().fastLogin(mContext, serverTime)
                        .enqueue(new ApiCallback<UserCommRsp>(mContext, "fastLogin") {
                            @Override
                            public void success(UserCommRsp rsp) {
                                // Uuid login has no account or display name to pass, so both are
                                // empty strings.
                                handleLoginSuccess(rsp, "", "");
                            }

                            @Override
                            protected void error(Call<ServerResponse<UserCommRsp>> call, int code, String errorStr, boolean innerErrCode) {
                                super.error(call, code, errorStr, innerErrCode);
                                loginFailure(code, errorStr);
                            }

                            @Override
                            protected void failure(Call<ServerResponse<UserCommRsp>> call, Throwable t) {
                                super.failure(call,t);
                                // Transport failures become loginFailure with code -1 and the
                                // throwable's message, or an empty string when there is no
                                // throwable.
                                loginFailure(-1, t != null ? t.getMessage() : "");
                            }
                        });
            }
        });
    }

    private void tokenLogin(final User user, final String appId) {
        // Token login proceeds only when the target id equals PaySdk.getAppId(). Otherwise it
        // fails at once with code 10000 and a fixed message, and no request is made.
        if (!TextUtils.equals(appId, PaySdk.getAppId())) {
            loginFailure(10000, "\u5f53\u524d\u5e94\u7528\u65e0\u6cd5\u5feb\u901f\u767b\u5f55, \u8bf7\u7528 loginByToken \u767b\u5f55");
            return;
        }
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int serverTime) {
                // The sign comes from the base class's tokenLoginSign, fed the server time, the
                // target app id and PaySdk.apiSecret. serverTime is then sent twice: once as the
                // request time and once beside the sign.
                String sign = tokenLoginSign(serverTime, appId, PaySdk.apiSecret);
                AccountApi.swapServices().tokenLogin(mContext, serverTime, user.openid, user.token,
                        appId, serverTime, sign)
                        .enqueue(new TokenLoginCallback(mContext, user) {
                            @Override
                            public void success(UserCommRsp rsp) {
                                handleLoginSuccess(rsp, user.account, user.getDisplayName());
                                QickLoginDialog.this.showProgress(false);
                            }

                            @Override
                            protected void error(Call<ServerResponse<UserCommRsp>> call, int code, String errorStr, boolean innerErrCode) {
                                super.error(call, code, errorStr, innerErrCode);
                                // Only errors with innerErrCode false fall back to uuid login;
                                // when it is true, the base TokenLoginCallback handling is all
                                // that runs.
                                if (!innerErrCode) {
                                    loginByUuid();
                                }
                            }
                        });
            }
        });
    }

    private void verifyToken(final User user) {
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int serverTime) {
                AccountApi.swapServices().checkToken(mContext, serverTime, user.openid, user.token)
                        .enqueue(new ApiCallback<NoneRspMsg>(getActivity(), "checkToken") {
                            @Override
                            public void success(NoneRspMsg baseRspMsg) {
                                autoLogin(user);
                            }

                            @Override
                            protected void error(Call<ServerResponse<NoneRspMsg>> call, int code, String errorStr, boolean innerErrCode) {
                                super.error(call, code, errorStr, innerErrCode);
                                // The error code and user are handed to isInvalidToken first, and
                                // uuid login follows for every error code.
                                AccountManager.getInstance().isInvalidToken(code, user);
                                loginByUuid();
                            }
                        });
            }
        });
    }

    /**
     * Sets width and height on the existing params to 0 rather than dismissing, so the dialog
     * remains for its callbacks while taking no space. Nothing happens when getContainerView
     * returns null.
     */
    private void hideRootLayout() {
        LinearLayout  rootLayout = getContainerView();
        if (rootLayout != null) {
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            params.width = 0;
            params.height = 0;
            rootLayout.setLayoutParams(params);
        }
    }
}
