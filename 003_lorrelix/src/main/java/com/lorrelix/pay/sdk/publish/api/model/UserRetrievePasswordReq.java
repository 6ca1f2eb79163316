/*
 * Password-recovery request that sends a phone number, the new password and an int validation
 * code, on top of the shared fields UserCommReq sets.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * 找回游戏密码
 */

public class UserRetrievePasswordReq extends UserCommReq {
    public UserRetrievePasswordReq(Context context) {
        super(context);
    }
    @SerializedName("phone_number")
    public String number;
    @SerializedName("password")
    public String pwd;
    @SerializedName("validation_code")
    public int code;
}
