/*
 * Lets the signed-in user set a new password. initView finds the views and sets their texts.
 * onViewCreated shows the account and attaches the click handlers. The confirm handler checks the
 * typed password and builds a UserReq from the stored user's openid and token plus the hashed
 * password. submitModifyPwd sends that request through SdkApiClient, and a spinner dialog is shown
 * until a callback dismisses it; a zero result closes the hosting activity, while any other
 * outcome stays on screen with a toast.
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
import com.lorrelix.pay.sdk.library.ui.BaseFragment;
import com.lorrelix.pay.sdk.library.utils.EncryptUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.SdkApiClient;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.util.PhoneValidator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyPwdFragment extends BaseFragment {
    private LinearLayout titleLayout;
    private EditText newPwdInput;
    private Button confirmButton;
    private TextView accountText;
    /**
     * Created once in initProgressDialog and shared by the click handler, which shows it, and the
     * request callbacks, which dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        titleLayout = (LinearLayout) findViewById(Rm.id.ll_title);
        accountText = (TextView) findViewById(Rm.id.tv_account);
        newPwdInput = (EditText) findViewById(Rm.id.edt_new_pwd);

        confirmButton = (Button) findViewById(Rm.id.btn_ok);

        initTexts();
        initProgressDialog();
    }

    private void initTexts() {
        setText(Rm.id.tv_modify_pwd, Rm.string.modify_pwd);
        setText(Rm.id.tv_current_account_desc, Rm.string.current_account);
        setHint(Rm.id.edt_new_pwd, Rm.string.input_new_pwd_hint);
        setText(confirmButton, Rm.string.ok);
    }

    @Override
    protected String getContentView() {
        return Rm.layout.modify_pwd_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The account shown is the fifth slash-separated segment of the "protocol" argument: for
        // "a/b/c/d/name" the split gives five parts and index 4 is "name". Nothing is set when the
        // argument is absent.
        String pro =  getArguments().getString("protocol");
        if (pro != null){
            String [] proList = pro.split("\\/");
            Logger.debug("length = " + proList.length);
            Logger.debug("pro = " + pro + "  account ＝ " + proList[4]);
            accountText.setText(proList[4]);
        }

        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title goes to the personal center with empty arguments instead of
                // submitting anything.
                startFragment("personal_center", new Bundle());
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding whitespace is trimmed, so input of only spaces counts as empty and
                // gets the hint toast.
                String newPwd = newPwdInput.getText().toString().trim();

                if (TextUtils.isEmpty(newPwd)) {
                    showLongToast(Rm.string.input_new_pwd_hint);
                } else if (!PhoneValidator.isValidPassword(newPwd)) {
                    showLongToast(Rm.string.incorrect_pwd_alter);
                } else {
                    // Only openid and token are copied from the stored user; the password field
                    // carries EncryptUtil.MD5 of the trimmed input, not the plain text.
                    User user = AccountManager.getInstance().getUserFromPrefList();
                    UserReq userReq = new UserReq(mContext);
                    userReq.openid = user.openid;
                    userReq.token = user.token;
                    userReq.password = EncryptUtil.MD5(newPwd);
                    submitModifyPwd(userReq);
                    // The dialog appears after the call is queued and is dismissed on every
                    // callback path, including HTTP errors and transport failures.
                    progressDialog.show();
                }
            }
        });
    }

    private void initProgressDialog(){
        progressDialog = new ProgressDialog(getActivity());    // 实例化
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);    // 设置进度条风格
        progressDialog.setMessage("Loading。。。");    // 设置ProgressDialog 提示信息
    }


    private void submitModifyPwd(UserReq user){
        // The timestamp from AccountManager is sent alongside the request to setPassword.
        int timestamp = AccountManager.getInstance().currentTimestamp();

        Call<ServerResponse> call
                = SdkApiClient.getApi().setPassword(timestamp, user);
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> svrRsp) {
                // For any status other than 200 the body is not read; the HTTP status message is
                // toasted and the dialog closed.
                if (svrRsp.code() != 200) {
                    Logger.error("request  server fail. http %d", svrRsp.code());
                    showLongToast(String.valueOf(svrRsp.message()));
                    progressDialog.dismiss();
                    return;
                }

                ServerResponse serverRsp = svrRsp.body();
                Logger.debug("AccountLogin svrRsp.result = " + serverRsp.result);
                // A result of 0 means success and closes the activity; any other value leaves the
                // screen open and shows the server's message.
                if (serverRsp.result == 0) {
                    showLongToast(Rm.string.modify_pwd_success);
                    finishActivity();
                } else {
                    showLongToast(serverRsp.message);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Logger.error("request  server fail. %s", String.valueOf(t));
                progressDialog.dismiss();
                // Falls back to toString when the throwable carries no message, so the toast shows
                // at least the exception type.
                showLongToast(t.getMessage() != null ? t.getMessage() : t.toString());
            }
        });
    }
}
