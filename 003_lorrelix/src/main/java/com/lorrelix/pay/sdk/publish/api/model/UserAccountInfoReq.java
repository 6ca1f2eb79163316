/*
 * Account-info request that adds an open_id to the app id, device uuid and country code set up by
 * UserCommReq's constructor.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UserAccountInfoReq extends UserCommReq {
    public UserAccountInfoReq(Context context) {
        super(context);
    }

    @SerializedName("open_id")
    public String openId;
}
