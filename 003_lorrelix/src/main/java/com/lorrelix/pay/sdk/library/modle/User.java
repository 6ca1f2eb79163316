/*
 * Gson-mapped account record: JSON keys bind to fields through @SerializedName, and the copy
 * constructor builds a session copy from a profile plus new appid, token and openid.
 * getDisplayName picks account over nickName and never reads the displayName field, which only the
 * setter, the copy constructor and toString touch.
 */
package com.lorrelix.pay.sdk.library.modle;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {
    @SerializedName("appid")
    private String appid = "";
    @SerializedName("token")
    public String token = "";
    @SerializedName("openid")
    public String openid = "";
    @SerializedName("account")
    public String account="";
    @SerializedName("display_name")
    private String displayName = "";
    @SerializedName("nickname")
    public String nickName="";
    @SerializedName("avatar")
    public String avatar="";
    @SerializedName("bcoin")
    private int bcoin = 0;
    @SerializedName("is_bind")
    public boolean isBind;
    private boolean checked;
    @SerializedName("sex")
    public int sex;
    @SerializedName("born")
    public String born;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public User() {
    }

    /**
     * Copies profile fields from user, which must be non-null; account and isBind are not copied
     * and keep their defaults "" and false.
     */
    public User(User user, String appid, String token, String openid) {
        this.appid = appid;
        this.token = token;
        this.openid = openid;
        this.avatar = user.avatar;
        this.nickName = user.nickName;
        this.bcoin = user.bcoin;
        this.setDisplayName(user.displayName);
        this.sex = user.sex;
        this.born = user.born;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns account when it is non-empty, else nickName; for example, account "" and nickName
     * "Ann" yield "Ann".
     */
    public String getDisplayName() {
        if(TextUtils.isEmpty(account))
            return nickName;
        else
            return account;
    }

    public void setAppid(String appid){
        this.appid = appid;
    }

    public String getAppid(){
        return this.appid;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("appid:"+appid+",token:"+token+",openid:"+openid+",account:"+account
                +",displayName:"+displayName+",nickName:"+nickName+",avatar:"+avatar
                +",bcoin:"+bcoin+",checked:"+checked+",sex:"+sex+",born:"+born);
        return sb.toString();
    }
}
