/*
 * Changes the signed-in user's password. onViewCreated shows the account name taken from the
 * "protocol" argument and makes the title row open personal_center. The OK button checks the new
 * password and builds a request with the stored user's openid and token plus the EncryptUtil.MD5
 * of the password. It then calls modifyPassword under a spinner dialog. modifyPassword posts
 * through UserApi.setPassword and finishes the hosting activity on a zero result.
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
import com.lorrelix.pay.sdk.library.ui.BaseFragment;
import com.lorrelix.pay.sdk.library.utils.EncryptUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.UserApi;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.util.PhoneValidator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyPwdFragment extends BaseFragment {
    private EditText newPwdEdit;
    private Button okButton;
    private LinearLayout titleLayout;
    private TextView accountText;
    private ProgressDialog progressDialog;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        titleLayout = (LinearLayout) findViewById(Rm.id.ll_title);
        accountText = (TextView) findViewById(Rm.id.tv_account);
        newPwdEdit = (EditText) findViewById(Rm.id.edt_new_pwd);
        okButton = (Button) findViewById(Rm.id.btn_ok);
        setupTexts();
        initProgressDialog();
    }

    private void setupTexts() {
        setText(Rm.id.tv_modify_pwd, Rm.string.modify_pwd);
        setText(Rm.id.tv_current_account_desc, Rm.string.current_account);
        setHint(Rm.id.edt_new_pwd, Rm.string.input_new_pwd_hint);
        setText(okButton, Rm.string.ok);
    }

    @Override
    protected String getContentView() {
        return Rm.layout.modify_pwd_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // A missing "protocol" entry leaves the account text as the layout has it.
        String account = bundle.getString("protocol");
        if (account != null) {
            // the account name is the fourth segment of the protocol path
            String[] strings = account.split("\\/");
            String str = strings[3];
            accountText.setText(str);
        }


        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragment("personal_center", new Bundle());
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newPwd = newPwdEdit.getText().toString().trim();

                // Checks stop at the first failure: an empty password first, then
                // PhoneValidator.isValidPassword.
                if (TextUtils.isEmpty(newPwd)) {
                    showLongToast(Rm.string.input_new_pwd_hint);
                } else if (!PhoneValidator.isValidPassword(newPwd)){
                    showLongToast(Rm.string.incorrect_pwd_alter);
                } else {
                    // The request authenticates with the stored user's openid and token, and the
                    // new password is sent only as its EncryptUtil.MD5 value.
                    User user = AccountManager.getInstance().getUser();
                    UserReq req = new UserReq(mContext);
                    req.openid = user.openid;
                    req.token = user.token;
                    req.password = EncryptUtil.MD5(newPwd);
                    modifyPassword(req);
                    progressDialog.show();
                }
            }
        });

    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading。。。");
    }

    /**
     * Posts the change stamped with AccountManager's current timestamp, and every callback path
     * dismisses the dialog. A non-200 status also shows the service_error toast. A zero result
     * shows the success toast and finishes the activity; any other result shows the server's
     * message.
     */
    private void modifyPassword(final UserReq req) {
        int now = AccountManager.getInstance().currentTimestamp();
        UserApi api = UserApi.switchService();
        Call<ServerResponse> call = api.setPassword(now, req);
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    progressDialog.dismiss();
                    showLongToast(Rm.string.service_error);
                    return;
                }
                ServerResponse svrRsp = response.body();
                Logger.debug("AccountLogin svrRsp.result = " + svrRsp.result);

                if(svrRsp.result == 0){
                    showLongToast(Rm.string.modify_pwd_success);
                    progressDialog.dismiss();
                    finishActivity();
                } else {
                    showLongToast(svrRsp.message);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Logger.error("request  server fail. %s", String.valueOf(t));
                progressDialog.dismiss();
                // String.valueOf turns a null message into the text "null", so showLongToast
                // always receives a string.
                showLongToast(String.valueOf(t.getMessage()));
            }
        });
    }
}
