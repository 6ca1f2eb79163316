/*
 * Request that sends an open_id and token for checking, on top of the app id, device uuid and
 * country code that UserCommReq sets.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserCheckTokenReq extends UserCommReq {
    public UserCheckTokenReq(Context context) {
        super(context);
    }
    @SerializedName("open_id")
    public String openId;
    @SerializedName("token")
    public String token;
}
