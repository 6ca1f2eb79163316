/*
 * Phone login request that carries a phone number and an int validation code, plus the app id,
 * device uuid and country code set in UserCommReq.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * 用户手机登录
 */

public class UserMobileLoginReq extends UserCommReq {

    public UserMobileLoginReq(Context context) {
        super(context);
    }
    @SerializedName("validation_code")
    public int code;
    @SerializedName("phone_number")
    public String number;

}
