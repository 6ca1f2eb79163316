/*
 * Common user response decoded by Gson: a token, an open id and the nested account profile under
 * account_info.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

public class UserCommRsp {
    @SerializedName("token")
    public String token;
    @SerializedName("open_id")
    public String openId;
    @SerializedName("account_info")
    public UserAccountInfo info;
}
