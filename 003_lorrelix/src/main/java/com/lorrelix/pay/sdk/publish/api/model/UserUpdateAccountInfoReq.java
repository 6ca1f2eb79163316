/*
 * Profile-update request that sends an icon and nickname for the account identified by open_id and
 * token, plus the shared fields UserCommReq sets at construction.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserUpdateAccountInfoReq extends UserCommReq {

    @SerializedName("icon")
    public String icon;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("open_id")
    public String openId;
    @SerializedName("token")
    public String token;

    public UserUpdateAccountInfoReq(Context context) {
        super(context);
    }
}
