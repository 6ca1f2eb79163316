/*
 * Request that binds a phone number to the account named by open_id. It sends the validation code
 * as an int along with a password, while the app id, device uuid and country code come from
 * UserCommReq.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * 绑定手机号码
 */

public class UserBindMobileReq extends UserCommReq {

    @SerializedName("validation_code")
    public int code;
    @SerializedName("phone_number")
    public String number;
    @SerializedName("password")
    public String pwd;
    @SerializedName("open_id")
    public String openId;

    public UserBindMobileReq(Context context) {
        super(context);
    }
}
