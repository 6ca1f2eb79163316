/*
 * Shows an entry screen with register, login and play choices and tries to resume a stored session
 * in onCreate. If the account manager holds a user whose appid equals the current app id, that
 * user's openid and token go to checkToken. A valid token returns the stored user; otherwise the
 * server message is shown and the code either runs loginByUuid or opens the account_login screen.
 * Play runs loginByUuid directly. Each successful path sets a result under sdk_enter_login_result
 * with code 101, reports the role and finishes the activity.
 */
package com.lorrelix.pay.sdk.publish.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.modle.UserRsp;
import com.lorrelix.pay.sdk.library.ui.BaseFragment;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.UserApi;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterFragment extends BaseFragment {

    private Button registerButton;
    private Button loginButton;
    private TextView playText;
    private ProgressDialog progressDialog;
    /**
     * Read in onCreate; the token check's callback uses this field, not its request, so the result
     * carries these stored values.
     */
    private User user = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Auto-login is tried only for a stored user saved under the current app id; in any other
        // case the screen waits for a button.
        user =AccountManager.getInstance().getUser();
        if (user != null){
            if (user.appid.equals(PaySdkFacade.appId)){
                UserReq req = new UserReq(mContext);
                req.openid = user.openid;
                req.token = user.token;
                requestAutoLogin(req);
            }
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        registerButton = (Button) findViewById(Rm.id.btn_register);
        loginButton = (Button) findViewById(Rm.id.btn_login);
        playText = (TextView) findViewById(Rm.id.tv_play);
        setTexts();
        // Built here because the play handler and both request callbacks show or dismiss it.
        initProgressDialog();
    }

    private void setTexts() {
        setText(Rm.id.tv_badam_game, Rm.string.badam_game);
        setText(registerButton, Rm.string.register);
        setText(loginButton, Rm.string.login);
        setText(playText, Rm.string.play);
    }

    @Override
    protected String getContentView() {
        return Rm.layout.sdk_enter_layout;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register and login screens open by name with request codes 130 and 140 and empty
                // argument bundles.
                startFragmentForResult("account_register", new Bundle(), 130);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragmentForResult("account_list_login", new Bundle(), 140);
            }
        });
        playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the request; every branch of requestLogin's callbacks dismisses it.
                progressDialog.show();
                UserReq req = new UserReq(mContext);
                requestLogin(req);
            }
        });
    }

    /**
     * Builds the login result from the stored user with no server login. It copies four fields
     * into a UserRsp, sets the result under sdk_enter_login_result with code 101, reports the role
     * with openid and token, then finishes. A null user does nothing.
     */
    private void finishWithUser(final User user) {
        if (user != null) {
                UserRsp data =new UserRsp();
                data.openid = user.openid;
                data.token = user.token;
                data.account = user.account;
                data.mobile = user.mobile;
                AccountManager.getInstance().setIntentForResult(getActivity(), data,"sdk_enter_login_result", 101);
                UserReq req =new UserReq();
                 req.openid = user.openid;
                 req.token = user.token;
                PaySdkFacade.reportRole(req);
                finishActivity();
        }
    }

    /**
     * Validates the stored token, sending the account manager's current timestamp. A non-200
     * status only logs. Result 0 completes with the stored user. Any other result toasts the
     * server message; if the stored account equals this device's id it retries with requestLogin,
     * else it opens account_login with code 140.
     */
    private void requestAutoLogin(UserReq req){
        int currentTimestamp = AccountManager.getInstance().currentTimestamp();
        UserApi.switchService().checkToken(currentTimestamp,req).enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, final Response<ServerResponse> response) {
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    return;
                }else{
                    final ServerResponse responseData = response.body();
                    if (responseData.result == 0){
                        finishWithUser(user);
                    }else{
                        showLongToast(responseData.message);
                         if (user.account.equals(DeviceInfoUtil.getDeviceId(mContext))){//首次注册用户
                             UserReq req = new UserReq(mContext);
                             requestLogin(req);
                         }else{//重新登录普通用户
                             startFragmentForResult("account_login",new Bundle(),140);
                         }

                    }
                    // Closes the spinner after either result branch of a 200 response.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {

            }
        });
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading。。。");
    }
    /**
     * On result 0 the returned fields become a User tagged with the current app id, which is saved
     * to the account manager's list before the result is set. Then the role is reported, success
     * is toasted and the activity finishes. A non-zero result only toasts the server message.
     */
    private void requestLogin(UserReq req){
        UserApi.switchService().loginByUuid(AccountManager.getInstance().currentTimestamp(),req).enqueue(new Callback<ServerResponse<UserRsp>>() {
            @Override
            public void onResponse(Call<ServerResponse<UserRsp>> call, final Response<ServerResponse<UserRsp>> response) {
                if (response.code() != 200) {
                    progressDialog.dismiss();
                    Logger.error("request  server fail. http %d", response.code());
                    return;
                }else{
                    final ServerResponse<UserRsp> responseData = response.body();
                    if (responseData.result == 0){
                        UserRsp data = responseData.data;
                            User user =new User();
                            user.appid = PaySdkFacade.appId;
                            user.openid = data.openid;
                            user.token = data.token;
                            user.account = data.account;
                            user.mobile = data.mobile;
                        AccountManager.getInstance().saveUser2PrefList(user);
                        AccountManager.getInstance().setIntentForResult(getActivity(),data,"sdk_enter_login_result",101);
                        UserReq req =new UserReq(mContext);
                        req.openid = data.openid;
                        req.token = data.token;
                        PaySdkFacade.reportRole(req);
                        showLongToast(Rm.string.login_success);
                        progressDialog.dismiss();
                        finishActivity();
                    }else{
                        progressDialog.dismiss();
                        showLongToast(responseData.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerResponse<UserRsp>> call, Throwable t) {
                progressDialog.dismiss();
                Logger.error("request  server fail. %s", t.getMessage());

            }
        });

    }


}
