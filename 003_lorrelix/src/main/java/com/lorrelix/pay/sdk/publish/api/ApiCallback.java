/*
 * Adapts Retrofit callbacks for responses wrapped in ServerResponse into three hooks: success
 * receives the unwrapped data, error receives either the HTTP status or the server's result code,
 * and failure receives transport exceptions. Retrofit calls onResponse or onFailure, which are
 * final, so subclasses can customize only success, error and failure. The default error and
 * failure show long toasts when Logger allows error toasts. For server result codes, error first
 * turns known codes into localized text, which getString looks up by resource name. A null context
 * suppresses the server-code and failure toasts and makes getString return the resource name
 * itself.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.content.Context;
import android.text.TextUtils;

import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.ToastUtil;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<ServerResponse<T>> {

    /**
     * Used for toasts and string lookup and may be null, as CrashReporter passes null.
     */
    private Context mContext;
    /**
     * Used only as a log label, in the constructor and in onFailure.
     */
    private String apiName;

    public ApiCallback(Context context,String apiName) {
        this.apiName = apiName;
        Logger.debug(apiName);
        mContext = context;
    }

    @Override
    public final void onResponse(Call<ServerResponse<T>> call, Response<ServerResponse<T>> response) {
        // Statuses outside 200 to 300 go to error with isNetError true and the HTTP status as
        // result; for example, 404 calls error(call, 404, message, true).
        if (response.code() < 200 || response.code() > 300) {
            error(call, response.code(), response.message(), true);
        } else {
            // A status in range with no parsed body is also reported as a network error that
            // carries the HTTP status.
            if (null != response.body()) {
                if (response.body().success()) {
                    success(response.body().data);
                } else {
                    // A server-level failure passes the body's own result code and message with
                    // isNetError false, so the switch in error can translate the code.
                    error(call, response.body().result, response.body().message, false);
                }
            } else {
                error(call, response.code(), response.message(), true);
            }
        }
    }

    @Override
    public final void onFailure(Call<ServerResponse<T>> call, Throwable t) {
        Logger.error("%s exeception: %s",apiName,t.getMessage());
        failure(call, t);
    }

    public void success(T t) {

    }

    /**
     * The default handling is display only. A network error toasts "net error:" plus the code and
     * message, and a server error toasts translated text or the server message. Subclasses
     * override this to intercept codes first, as TokenLoginCallback does.
     */
    protected void error(Call<ServerResponse<T>> call, int result, String message, boolean isNetError) {
        if (isNetError) {
            String msg = "net error:" + result + ", " + message;
            if (Logger.isShowErrorToast()) {
                ToastUtil.showLongToast(mContext, msg);
            }
        } else {
            String msg = "";
            // Only the listed codes get a resource name, and any other code leaves msg empty. For
            // example, result 504 shows the not_login string, while result 999 falls back to the
            // server's message argument.
            switch (result) {
                case 1:
                    msg = getString(Rm.string.null_error);
                    break;
                case 2:
                    msg = getString(Rm.string.parameter_error);
                    break;
                case 3:
                    msg = getString(Rm.string.service_error);
                    break;
                case 4:
                    msg = getString(Rm.string.database_error);
                    break;
                case 500:
                    msg = getString(Rm.string.account_is_exit);
                    break;
                case 501:
                    msg = getString(Rm.string.add_account_failed);
                    break;
                case 502:
                    msg = getString(Rm.string.account_not_found);
                    break;
                case 503:
                    msg = getString(Rm.string.can_not_found_game_account);
                    break;
                case 504:
                    msg = getString(Rm.string.not_login);
                    break;
                case 505:
                    msg = getString(Rm.string.not_set_pwd);
                    break;
                case 506:
                    msg = getString(Rm.string.wpd_error);
                    break;
                case 507:
                    msg = getString(Rm.string.token_not_true);
                    break;
                case 508:
                    msg = getString(Rm.string.phone_is_bound);
                    break;
                case 509:
                    msg = getString(Rm.string.please_unbound_phone);
                    break;
                case 510:
                    msg = getString(Rm.string.phone_illegal);
                    break;
                case 511:
                    msg = getString(Rm.string.sms_code_error);
                    break;
                case 512:
                    msg = getString(Rm.string.sms_code_send_failed);
                    break;
                case 513:
                    msg = getString(Rm.string.account_exception);
                    break;
                case 514:
                    msg = getString(Rm.string.file_too_big);
                    break;
                case 515:
                    msg = getString(Rm.string.uuid_can_not_null);
                    break;
            }
            // This check comes after the switch, so getString has already run with the null
            // context and returned raw names, but nothing is displayed.
            if (mContext == null) {
                return;
            }
            // When a code is unknown and the server message is also empty, no toast appears at
            // all.
            if (TextUtils.isEmpty(msg)) {
                if (!TextUtils.isEmpty(message) && Logger.isShowErrorToast()) {
                    ToastUtil.showLongToast(mContext, message);
                }
            } else {
                if (Logger.isShowErrorToast()) {
                    ToastUtil.showLongToast(mContext, msg);
                }
            }

        }
    }

    /**
     * A toast appears only when a context exists, error toasts are enabled and the throwable
     * carries a non-empty message.
     */
    protected void failure(Call<ServerResponse<T>> call, Throwable throwable) {
        if (mContext == null) {
            return;
        }
        if (Logger.isShowErrorToast()) {
            if(throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                ToastUtil.showLongToast(mContext, throwable.getMessage());
            }
        }
    }

    /**
     * Res maps a resource name to an id at runtime. An id of zero or below, or a null context,
     * makes the method return the name unchanged instead of localized text.
     */
    private String getString(String stringRes) {
        if (mContext == null) {
            return stringRes;
        }
        int id = Res.getInstance(mContext.getApplicationContext()).getString(stringRes);
        if (id > 0) {
            return mContext.getString(id);
        } else {
            return stringRes;
        }
    }
}
