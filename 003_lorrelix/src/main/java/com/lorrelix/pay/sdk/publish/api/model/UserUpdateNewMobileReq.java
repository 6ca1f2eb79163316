/*
 * Request that switches the account named by open_id to a new phone number. It sends that number's
 * validation code as a String, unlike the int codes used by the other user requests.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * 验证并更换新手机
 */

public class UserUpdateNewMobileReq extends UserCommReq {
    public UserUpdateNewMobileReq(Context context) {
        super(context);
    }

    @SerializedName("new_pnone_number")
    public String number;
    @SerializedName("open_id")
    public String openId;
    @SerializedName("new_validation_code")
    public String code;
}
