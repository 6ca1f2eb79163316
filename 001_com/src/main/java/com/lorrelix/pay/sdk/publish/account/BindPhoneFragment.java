/*
 * Binds a phone number to the signed-in account in two steps: the user asks for an SMS
 * verification code, then submits the phone number and that code. initView finds the views, sets
 * their texts and builds the progress dialog. onViewCreated attaches click handlers that check the
 * input before calling requestCode or bindPhone. Both methods send an async request through
 * UserApi, passing the AccountManager timestamp. A successful code request locks the code button
 * behind a 60-second countdown, and a successful bind shows a toast and finishes the host
 * activity.
 */
package com.lorrelix.pay.sdk.publish.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.nodoubleclick.DebounceClick;
import com.lorrelix.pay.sdk.library.ui.BaseFragment;
import com.lorrelix.pay.sdk.library.utils.CountDownTimerUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.ToastUtil;
import com.lorrelix.pay.sdk.publish.api.UserApi;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.util.PhoneValidator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindPhoneFragment extends BaseFragment {
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private Button okButton;
    /**
     * Holds the running resend countdown, or null before the first successful code request; each
     * later success cancels and replaces it.
     */
    private CountDownTimerUtil countDownTimer;
    /**
     * Shown only while a bind request is pending; every branch of bindPhone's callbacks dismisses
     * it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        phoneEdit = (EditText) findViewById(Rm.id.edt_phone_number);
        codeEdit = (EditText) findViewById(Rm.id.edt_verification_code);
        getCodeButton = (Button) findViewById(Rm.id.btn_get_code);
        okButton = (Button) findViewById(Rm.id.btn_ok);
        setupTexts();
        // Builds the dialog here so it exists before the ok handler shows it and before
        // bindPhone's callbacks dismiss it.
        initProgressDialog();
    }

    private void setupTexts() {
        setText(Rm.id.tv_binding_phone, Rm.string.binding_phone);
        setHint(Rm.id.edt_phone_number, Rm.string.input_phone_hint);
        setHint(Rm.id.edt_verification_code, Rm.string.input_verification_code_hint, 12);
        setText(getCodeButton, Rm.string.get_verification_code);
        setText(okButton, Rm.string.ok);
    }

    @Override
    protected String getContentView() {
        return Rm.layout.activity_binding_phone;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebounceClick.onClick(getCodeButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("get code click...");

                // An empty field is checked before the format check, so a blank entry gets the
                // input hint instead of the incorrect-phone message.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showLongToast(Rm.string.input_phone_hint);
                } else if (!PhoneValidator.isValidPhone(phone)) {
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else {
                    // A code request carries only the mobile number, with no openid or token, so
                    // it does not need a signed-in user.
                    UserReq req = new UserReq(mContext);
                    req.mobile = phone;
                    requestCode(req);
                    Logger.debug("get verfi sms...");
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();


                // Checks run in this order: empty phone, empty code, then phone format. Only the
                // first failing check shows its toast.
                if (TextUtils.isEmpty(phone)) {
                    showLongToast(Rm.string.input_phone_hint);
                } else if (TextUtils.isEmpty(code)) {
                    showLongToast(Rm.string.input_verification_code_hint);
                } else if (!PhoneValidator.isValidPhone(phone)) {
                    showLongToast(Rm.string.incorrect_phone_alter);
                } else {

                    User user = AccountManager.getInstance().getUser();

                    // With no signed-in user the tap does nothing: no request is sent and no
                    // dialog appears.
                    if (user == null) {
                        return;
                    }
                    Logger.debug("user.openid=" + user.openid);
                    UserReq req = new UserReq(mContext);
                    req.openid = user.openid;
                    req.token = user.token;
                    req.mobile = phone;
                    // The code must parse as a decimal int; Integer.valueOf throws
                    // NumberFormatException for input such as "12a", and nothing here catches it.
                    req.code = Integer.valueOf(code);
                    bindPhone(req);
                    // Shown after the call is enqueued; the callbacks dismiss it on success, on a
                    // server error and on failure.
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

    private void requestCode(final UserReq req) {
        // The timestamp is sent as a separate first argument next to the request body.
        int now = AccountManager.getInstance().currentTimestamp();
        UserApi api = UserApi.switchService();
        Call<ServerResponse> call = api.getCode(now, req);
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // A non-200 reply is only logged: no toast appears and the code button stays
                // clickable.
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    return;
                }

                ServerResponse svrRsp = response.body();
                // A nonzero result means the server rejected the request, and its own message is
                // shown as is.
                if(svrRsp.result!=0){
                    showLongToast(svrRsp.message);
                    return;
                }
                // Blocks repeat requests until onFinish restores clickability.
                getCodeButton.setClickable(false);
                // Cancels any earlier countdown so two timers never write to the button at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Runs for 60000 ms with a tick every 1000 ms. For example, 45300 ms left gives
                // 45300 / 1000 = 45, so the button shows "45" followed by the resend string.
                countDownTimer = new CountDownTimerUtil(60000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Skips updates once the fragment is detached, because getColor and
                        // getResString need an attached fragment. The catch covers the case where
                        // it detaches during the update.
                        if (!isAttach){
                            return;
                        }
                        try {
                            getCodeButton.setTextColor(getColor(Rm.color.light_gray));
                            getCodeButton.setText(millisUntilFinished / 1000 + getResString(Rm.string.resend));
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            Logger.error(e.getMessage());
                        }


                    }

                    @Override
                    public void onFinish() {
                        // Unlike onTick, this has no isAttach guard and relies only on the catch
                        // when the fragment is detached.
                        try {
                            getCodeButton.setText(getResString(Rm.string.get_verification_code));
                            getCodeButton.setTextColor(getColor(Rm.color.text_light));
                            getCodeButton.setClickable(true);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            Logger.error(e.getMessage());
                        }


                    }
                };

                countDownTimer.start();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Covers transport failures such as no network; the throwable's message is shown
                // as a toast.
                ToastUtil.showLongToast(getActivity(), t.getMessage());
            }
        });
    }


    /**
     * Sends the bind request. The caller has already shown progressDialog, and each callback path
     * dismisses it.
     */
    public void bindPhone(final UserReq req) {
        int now = AccountManager.getInstance().currentTimestamp();
        UserApi api = UserApi.switchService();
        Call<ServerResponse> call = api.bindMobile(now, req);
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // A non-200 reply is logged, closes the dialog and shows a generic service error
                // instead of a server message.
                if (response.code() != 200) {
                    Logger.error("request  server fail. http %d", response.code());
                    progressDialog.dismiss();
                    showLongToast(Rm.string.service_error);
                    return;
                }
                ServerResponse svrRsp = response.body();
                if(svrRsp.result == 0){
                    showLongToast(Rm.string.bound_successful);
                    progressDialog.dismiss();
                    // Closes the host activity, leaving the screen only after a successful bind.
                    finishActivity();

                }else {
                    // On rejection the dialog closes but the screen stays open, so the user can
                    // fix the code and retry.
                    showLongToast(svrRsp.message);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // The dialog is dismissed before the toast so the spinner doesn't stay up after a
                // network failure.
                progressDialog.dismiss();
                ToastUtil.showLongToast(getActivity(), t.getMessage());
            }
        });
    }

}
