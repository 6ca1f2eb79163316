/*
 * Password-change request for the account named by open_id. It sends the old and new passwords
 * alongside the shared fields UserCommReq fills at construction.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * 修改密码
 */

public class UserModifyPwdReq extends UserCommReq {

    public UserModifyPwdReq(Context context) {
        super(context);
    }
    @SerializedName("old_password")
    public String oldPwd;
    @SerializedName("new_password")
    public String newPwd;
    @SerializedName("open_id")
    public String openId;
}
