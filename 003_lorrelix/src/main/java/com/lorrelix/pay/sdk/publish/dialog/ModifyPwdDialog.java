/*
 * Lets a logged-in user change the password: it shows the current account, takes the old and new
 * password, and on OK sends both with the user's openid. As in the other account dialogs, the
 * request first fetches the server time offset and passes it on. A spinner covers the request.
 * Success shows a toast and closes the dialog, and a server error also goes through loginFailure.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeCallback;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;

import retrofit2.Call;

public class ModifyPwdDialog extends SecondBaseDialog {
    private LinearLayout titleLl;
    private ImageView closeIv;
    private TextView modifyPwd;
    private TextView currentAccountTv;
    private EditText oldPwdEdt;
    private EditText newPwdEdt;
    private Button okBtn;

    private ProgressDialog progressDialog;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
        // 防止穿透
        view.setOnClickListener(null);

        closeIv = (ImageView) findViewById(Rm.id.iv_close);
        titleLl = (LinearLayout) findViewById(Rm.id.ll_title);
        modifyPwd = (TextView) findViewById(Rm.id.tv_modify_pwd);
        currentAccountTv = (TextView) findViewById(Rm.id.tv_account);
        oldPwdEdt = (EditText) findViewById(Rm.id.edt_pwd);
        newPwdEdt = (EditText) findViewById(Rm.id.edt_new_pwd);
        okBtn = (Button) findViewById(Rm.id.btn_ok);

        // initDialog runs here, so progressDialog exists before the OK handler set up in
        // onViewCreated can show it.
        setTextViewLan();
        initDialog();
    }

    private void setTextViewLan() {
        setText(Rm.id.tv_modify_pwd,
                Rm.string.modify_pwd);
        setText(Rm.id.tv_current_account_desc,
                Rm.string.current_account);
        setHint(Rm.id.edt_pwd,
                Rm.string.input_pwd_hint);
        setHint(Rm.id.edt_new_pwd,
                Rm.string.input_new_pwd_hint);
        setText(okBtn, Rm.string.ok);
    }

    @Override
    protected String getContentView() {
        return Rm.layout.modify_pwd_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The account label is the last /-separated part of the "protocol" argument, so "a/b/c"
        // shows "c". String.split drops trailing empty parts, so "a/b/" shows "b", and "/" gives
        // an empty array, which the length check skips.
        String protocol = getArguments().getString("protocol");
        if(protocol != null){
            String[] param = protocol.split("\\/");
            int length = param.length;
            if(length > 0){
                currentAccountTv.setText(param[length-1]);
            }
        }
        setClickListener(closeIv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        titleLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title area goes back to PersonalCenterDialog through toDialog.
                toDialog(new PersonalCenterDialog());
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPwd = newPwdEdt.getText().toString()
                        .trim();
                String pwd = oldPwdEdt.getText().toString().trim();

                // Both passwords must pass checkPwd. Because && stops at the first false, the new
                // password is checked before the old one.
                if (checkPwd(newPwd) && checkPwd(pwd)) {
                    // The openid comes from the user that AccountManager holds at tap time, not
                    // from the protocol argument shown above.
                    User userInfo = AccountManager.getInstance().getUser();
                    setPassword(userInfo.openid, pwd, newPwd);
                    progressDialog.show();
                }
            }
        });

    }

    private void initDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading。。。");
    }

    private void setPassword( final String openId, final String oldPwd, final String newPwd) {
        // The offset from fetchServerTime is passed into modifyPassword, and the request is made
        // only if that first call succeeds.
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int serverTimeOffset) {
                AccountApi.swapServices().modifyPassword(mContext, serverTimeOffset, openId, oldPwd, newPwd).enqueue(new ApiCallback<NoneRspMsg>(mContext, "modifyPassword") {
                    @Override
                    public void success(NoneRspMsg noneRspMsg) {
                        showLongToast(Rm.string.modify_pwd_success);
                        progressDialog.dismiss();
                        dismiss();
                    }

                    @Override
                    protected void error(Call<ServerResponse<NoneRspMsg>> call, int code, String message, boolean noData) {
                        super.error(call, code, message, noData);
                        // Server errors also reach loginFailure, while network failures get only
                        // the base handling; both hide the spinner.
                        loginFailure(code, message);
                        progressDialog.dismiss();
                    }

                    @Override
                    protected void failure(Call<ServerResponse<NoneRspMsg>> call, Throwable t) {
                        super.failure(call, t);
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

}
