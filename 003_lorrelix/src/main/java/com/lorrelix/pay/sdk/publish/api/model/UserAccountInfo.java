/*
 * Account profile decoded from JSON: an icon, a nickname, sex as an int code, a birth string and a
 * bound flag. UserCommRsp nests it under account_info.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAccountInfo implements Serializable {
    @SerializedName("icon")
    public String icon;
    @SerializedName("nickname")
    public String nickName;
    @SerializedName("sex")
    public int sex;
    @SerializedName("born")
    public String born;
    @SerializedName("is_bind")
    public boolean isBind;
}
