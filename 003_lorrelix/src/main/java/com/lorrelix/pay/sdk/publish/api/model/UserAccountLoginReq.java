/*
 * Login request that pairs a phone number and password with the shared fields UserCommReq fills
 * from SDK state and the device.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * 用户账号登录
 */

public class UserAccountLoginReq extends UserCommReq {
    public UserAccountLoginReq(Context context) {
        super(context);
    }

    @SerializedName("phone_number")
    public String number;
    @SerializedName("password")
    public String pwd;
}
