/*
 * Token-login request that carries token, open_id and to_appid. The ts and sign fields have no
 * @SerializedName, so their JSON keys follow the serializer's field naming.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * 第三方token登录
 */



public class UserTokenLoginReq extends UserCommReq {
    public UserTokenLoginReq(Context context) {
        super(context);
    }
    @SerializedName("token")
    public String token;
    @SerializedName("open_id")
    public String openId;
    @SerializedName("to_appid")
    public String to_appid;
    public int ts;
    public String sign;
}
