/*
 * Shared base for the SDK's account dialogs: it turns login responses into User objects, finishes
 * logins, sends verification codes, refreshes account info, checks passwords and shows the current
 * account in a toast. The network helpers follow one pattern: fetch the server time, then enqueue
 * an AccountApi request stamped with it and handle the outcome in an ApiCallback subclass, which
 * updates the user or notifies an optional listener. The login paths report the user as active
 * through LoginHelper and then call loginSuccess, with true from handleLoginSuccess and false from
 * autoLogin. Saving goes through the AccountManager singleton.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.abc.def.ghi.BadamListener;
import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.widget.BadamToast;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeCallback;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.UserAccountInfo;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;
import com.lorrelix.pay.sdk.publish.inner.LoginHelper;
import com.lorrelix.pay.sdk.publish.util.CommonUtil;
import com.lorrelix.pay.sdk.publish.util.AppUtil;
import com.lorrelix.pay.sdk.publish.util.PhoneValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

public abstract class SecondBaseDialog extends BaseFragmentDialog {

    protected void saveUser(User user) {
        AccountManager.getInstance().saveUser(user);
    }

    /**
     * Copies token, openid and profile fields from the response and takes appid from
     * AppUtil.getClientId(). The display name defaults to the device UUID, so callers that need
     * another name overwrite it; account is not set here.
     */
    protected User getUser(UserCommRsp data) {
        User user = new User();
        user.setAppid(AppUtil.getClientId());
        user.token = data.token;
        user.openid = data.openId;
        user.avatar = data.info.icon;
        user.nickName = data.info.nickName;
        user.isBind = data.info.isBind;
        user.setDisplayName(AppUtil.getUuid(getActivity()));
        return user;
    }

    /**
     * Unlike autoLogin, this path reports activity with PaySdk.getCurrentAppId() and passes true
     * to loginSuccess.
     */
    protected void handleLoginSuccess(final UserCommRsp data, final String account, final String accountName) {
        User user = getUser(data);
        user.account = account;
        user.setDisplayName(accountName);
        LoginHelper.reportActive(getActivity(), PaySdk.getCurrentAppId(), user.openid);
        loginSuccess(user, true);
    }

    /**
     * Only success is forwarded; there is no error override, so callers get no failure notice
     * through the callback.
     */
    protected void sendVerification(final String mobile, final VerificationCallback callback) {
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int ts) {
                AccountApi.swapServices().sendVerificationCode(mContext, ts, mobile).enqueue(
                        new ApiCallback<NoneRspMsg>(mContext, "sendVerificationCode") {
                            @Override
                            public void success(NoneRspMsg data) {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Empty input shows the input_new_pwd_hint toast, and non-empty input that fails
     * PhoneValidator.isValidPassword shows incorrect_pwd_alter; in both cases the toast appears
     * before false is returned.
     */
    protected boolean checkPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            showLongToast(Rm.string.input_new_pwd_hint);
            return false;
        }
        if (!PhoneValidator.isValidPassword(pwd)) {
            showLongToast(Rm.string.incorrect_pwd_alter);
            return false;
        }
        return true;
    }

    /**
     * A null user is ignored without any callback.
     */
    protected void autoLogin(final User user) {
        if (user != null) {
            LoginHelper.reportActive(mContext, AppUtil.getClientId(), user.openid);
            loginSuccess(user, false);
        }
    }

    protected String tokenLoginSign(int ts, String clientId, String clientKey) {
        // Hashes appid=<clientId>&ts=<ts>&key=<clientKey> with MD5 and uppercases the result; for
        // clientId a, ts 100 and key k, the hashed input is appid=a&ts=100&key=k.
        return CommonUtil.md5("appid=" + clientId + "&ts=" + ts + "&key=" + clientKey).toUpperCase();
    }

    /**
     * On success it updates bind state, avatar and nickname on the passed user in place, saves it,
     * then reports (true, 0, "") to the listener. On error it reports (false, code, desc). A null
     * user returns with no callback at all, and the listener may be null.
     */
    protected final void getAccountInfo(final User user, final BadamListener listener) {
        if (user == null) {
            return;
        }
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int ts) {
                AccountApi.swapServices().getAccountInfo(mContext, ts, user.openid).enqueue(
                        new ApiCallback<UserCommRsp>(mContext, "getCoountInfo") {
                            @Override
                            public void success(UserCommRsp data) {
                                UserAccountInfo info = data.info;
                                user.isBind = info.isBind;
                                user.avatar = info.icon;
                                user.nickName = info.nickName;
                                saveUser(user);
                                if (listener != null) {
                                    listener.onResult(true, 0, "");
                                }
                            }

                            @Override
                            protected void error(Call<ServerResponse<UserCommRsp>> call, int code, String desc, boolean isHandlerd) {
                                super.error(call, code, desc, isHandlerd);
                                if (listener != null) {
                                    listener.onResult(false, code, desc);
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Same refresh and save, but no one is told the outcome.
     */
    protected final void getAccountInfo(User user) {
        getAccountInfo(user, null);
    }

    public void showNameLong(User user) {
        showUser(getActivity(), user, Toast.LENGTH_LONG);
    }

    public void showNameShort(User user) {
        showUser(getActivity(), user, Toast.LENGTH_SHORT);
    }

    /**
     * Prefers account; when it is empty the nickname plus a trailing space is shown, e.g. nickName
     * Ali gives "Ali ".
     */
    private void showUser(Context context, User user, int duration) {
        String account = "";
        if (TextUtils.isEmpty(user.account)) {
            account = user.nickName + " ";
        } else {
            account = user.account;
        }
        showPhone(context, account, duration);
    }

    /**
     * Only strings that match isMobile are masked; a nickname or UUID is shown unchanged.
     */
    protected void showPhone(Context context, String account, int duration) {
        if (isMobile(account))
            account = maskPhoneNumber(account);

        BadamToast.show(context, account, duration);
    }

    protected void showPhoneLong(Context context, String account) {
        showPhone(context, account, Toast.LENGTH_LONG);
    }

    protected void showPhoneShort(Context context, String account) {
        showPhone(context, account, Toast.LENGTH_SHORT);

    }

    private String maskPhoneNumber(String phoneNumber) {
        // Keeps the first three characters and everything from index 7 on, hiding indices 3 to 6:
        // 13812345678 becomes 138****5678. A string that passes isMobile has at least 11
        // characters, so both substrings are in range.
        return phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, phoneNumber.length());
    }

    private boolean isMobile(String phoneNumber) {
        // Accepts an optional 0, 86 or 17951 prefix followed by 11 digits that start with 1, and
        // the whole string must match: 8613812345678 passes, 138-1234-5678 does not.
        Pattern pattern  = Pattern.compile("^(0|86|17951)?(1[0-9][0-9])[0-9]{8}$");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

    /**
     * Success-only callback used by sendVerification.
     */
    protected interface VerificationCallback {
        void onSuccess();
    }

    /**
     * A null view is skipped instead of throwing, so layouts without that view still work.
     */
    protected void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
