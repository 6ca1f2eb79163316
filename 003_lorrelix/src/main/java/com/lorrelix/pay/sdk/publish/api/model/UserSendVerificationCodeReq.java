/*
 * Request that carries a phone_number for a validation code, together with the shared app id,
 * device uuid and country code.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * 发送验证码
 */

public class UserSendVerificationCodeReq extends UserCommReq {
    public UserSendVerificationCodeReq(Context context) {
        super(context);
    }

    @SerializedName("phone_number")
    public String number;
}
