/*
 * Quick-login request. After UserCommReq fills the shared fields, the constructor reads ime_uuid
 * from DeviceInfo.getSubscriberId2. The uuid field is left for callers to set.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lorrelix.pay.sdk.publish.api.DeviceInfo;

public class UserFastLoginReq extends UserCommReq {
    public UserFastLoginReq(Context context) {
        super(context);
        ime = DeviceInfo.getSubscriberId2(context);
    }

    @Override
    public String toString() {
        // Appends to the base text, which already ends in a comma, giving output such as
        // "...country_code:86,,ime:x".
        return super.toString() + ",ime:" + ime;
    }

    @SerializedName("ime_uuid")
    private String ime;
    @SerializedName("uuid")
    public String uuid;
}
