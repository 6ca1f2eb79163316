/*
 * Runs the entry screen of the SDK login flow and hands a logged-in account back to the hosting
 * activity. On creation it reads the saved account from AccountManager and, when that account
 * belongs to the current PaySdk.appId, asks the server to check its token; a result of 0 finishes
 * with that account. The register and login buttons open other fragments by name, while the play
 * link logs in by device and stores the new account. Both success paths put a UserRsp into the
 * activity result under sdk_enter_login_result with code 101, call PaySdk.submitUserInfo and then
 * finish the activity.
 */
package com.lorrelix.pay.sdk.publish.ui;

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
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.SdkApiClient;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterFragment extends BaseFragment {

    private Button registerButton;
    private Button loginButton;
    private TextView playTextView;
    /**
     * Saved account read in onCreate and passed to finishWithUser after a successful token check;
     * the device login path uses its own local variable and leaves this field unchanged.
     */
    private User curUser = null;
    /**
     * Created in initView, shown only by the play link and dismissed from the request callbacks.
     */
    private ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved account of this app logs in directly once its token is confirmed
        curUser = AccountManager.getInstance().getUserFromPrefList();
        // An absent account, or one saved under a different app id, skips the check and leaves the
        // screen open for a manual choice.
        if (curUser != null && curUser.appid.equals(PaySdk.appId)) {
            UserReq req = new UserReq(mContext);
            req.openid = curUser.openid;
            req.token = curUser.token;
            checkToken(req);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        registerButton = (Button) findViewById(Rm.id.btn_register);
        loginButton = (Button) findViewById(Rm.id.btn_login);
        playTextView = (TextView) findViewById(Rm.id.tv_play);
        setupTexts();
        initLoadingDialog();
    }

    private void setupTexts() {
        setText(Rm.id.tv_badam_game, Rm.string.badam_game);
        setText(registerButton, Rm.string.register);
        setText(loginButton, Rm.string.login);
        setText(playTextView, Rm.string.play);
    }

    @Override
    protected String getContentView() {
        return Rm.layout.sdk_enter_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The string names the fragment to open and the number is the request code for its
                // result: 130 for register here, 140 for the account list below.
                startFragmentForResult("account_register", new Bundle(), 130);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startFragmentForResult("account_list_login", new Bundle(), 140);
            }
        });

        // Play without an account: the server logs in by device id
        playTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                loadingDialog.show();
                UserReq req = new UserReq(mContext);
                loginByUuid(req);
            }
        });

    }


    /**
     * A null user does nothing and the screen stays open. Otherwise the four account fields are
     * copied into a UserRsp, so this path returns the same result key and code as the device
     * login.
     */
    private void finishWithUser(User user) {
        if (user != null) {
            final UserRsp data = new UserRsp();
            data.openid = user.openid;
            data.token = user.token;
            data.account = user.account;
            data.mobile = user.mobile;

            AccountManager.getInstance()
                .setIntentForResult(getActivity(), data, "sdk_enter_login_result",
                    101);
            UserReq req = new UserReq();
            req.openid = user.openid;
            req.token = user.token;
            PaySdk.submitUserInfo(req);
            finishActivity();
        }
    }

    private void checkToken(UserReq req) {
        int timestamp = AccountManager.getInstance().currentTimestamp();
        // Only HTTP 200 is handled: result 0 finishes with curUser, and any other result shows the
        // server message. Other status codes are only logged, and a network failure runs the empty
        // onFailure, so in both cases the screen stays open without a message.
        SdkApiClient.switchService().checkTokenRemote(timestamp, req).enqueue(new Callback<ServerResponse>() {
            @Override public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.code() == 200) {

                    ServerResponse rsp = response.body();
                    if (rsp.result == 0) {
                        finishWithUser(curUser);
                    } else {
                        showLongToast(rsp.message);
                    }

                    loadingDialog.dismiss();
                } else {
                    Logger.error("request  server fail. http %d", response.code());

                }
            }

            @Override public void onFailure(Call<ServerResponse> call, Throwable t) {

            }
        });
    }

    private void initLoadingDialog() {
        loadingDialog = new ProgressDialog(mContext);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage("Loading。。。");
    }

    /**
     * Every outcome dismisses the loading dialog shown by the play link: success, a nonzero
     * result, a non-200 status and a network failure.
     */
    private void loginByUuid(UserReq req) {
        int timestamp = AccountManager.getInstance().currentTimestamp();
        SdkApiClient.switchService().loginByUuid(timestamp, req).enqueue(new Callback<ServerResponse<UserRsp>>() {
            @Override public void onResponse(Call<ServerResponse<UserRsp>> call, Response<ServerResponse<UserRsp>> response) {
                if (response.code() == 200) {

                    ServerResponse<UserRsp> rsp = response.body();
                    if (rsp.result == 0) {
                        UserRsp data = rsp.data;
                        // Local variable shadowing the field of the same name; the field keeps the
                        // account read in onCreate.
                        User curUser = new User();
                        // Stamping the current PaySdk.appId makes this saved account pass the app
                        // id test in onCreate the next time the screen opens.
                        curUser.appid = PaySdk.appId;
                        curUser.openid = data.openid;
                        curUser.token = data.token;
                        curUser.account = data.account;
                        curUser.mobile = data.mobile;
                        // The account is saved to the preference list before the result is set and
                        // the activity finishes.
                        AccountManager.getInstance().saveUser2PrefList(curUser);
                        AccountManager.getInstance().setIntentForResult(getActivity(), data, "sdk_enter_login_result", 101);
                        UserReq req = new UserReq(mContext);
                        req.openid = data.openid;
                        req.token = data.token;
                        PaySdk.submitUserInfo(req);
                        showLongToast(Rm.string.login_success);
                        finishActivity();
                    } else {
                        showLongToast(rsp.message);
                    }
                    loadingDialog.dismiss();
                } else {
                    Logger.error("request  server fail. http %d", response.code());
                    loadingDialog.dismiss();
                }
            }

            @Override public void onFailure(Call<ServerResponse<UserRsp>> call, Throwable t) {
                loadingDialog.dismiss();
                // The failure is shown as the throwable's toString, which includes its class name.
                showLongToast(t.toString());
            }
        });
    }


}
