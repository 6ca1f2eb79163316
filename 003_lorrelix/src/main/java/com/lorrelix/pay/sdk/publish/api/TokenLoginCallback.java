/*
 * Callback for the tokenLogin request that first lets AccountManager decide whether an error means
 * this user's token is invalid; only errors it does not claim reach ApiCallback's default toasts.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.content.Context;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;
import com.lorrelix.pay.sdk.publish.common.AccountManager;

import retrofit2.Call;

public abstract class TokenLoginCallback extends ApiCallback<UserCommRsp> {

    private User mUser;

    public TokenLoginCallback(Context context, User user) {
        super(context, "tokenLogin");
        mUser = user;
    }

    @Override
    protected void error(Call<ServerResponse<UserCommRsp>> call, int result, String message, boolean isNetError) {
        // isInvalidToken receives the raw result code, which for network errors is the HTTP
        // status. When it returns true, no toast is shown here.
        if(!AccountManager.getInstance().isInvalidToken(result, mUser)) {
            super.error(call, result, message, isNetError);
        }
    }
}
