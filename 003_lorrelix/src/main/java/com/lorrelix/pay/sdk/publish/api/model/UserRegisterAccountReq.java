/*
 * Account registration request with a phone number, a password and an int validation code. The
 * shared app id, device uuid and country code come from UserCommReq.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * 注册游戏账号
 */

public class UserRegisterAccountReq extends UserCommReq {
    public UserRegisterAccountReq(Context context) {
        super(context);
    }

    @SerializedName("validation_code")
    public int code;
    @SerializedName("phone_number")
    public String number;
    @SerializedName("password")
    public String pwd;
}
