/*
 * Flat, Serializable snapshot of a User holding its identity, binding and profile fields.
 */
package com.lorrelix.pay.sdk.library.modle;

import android.text.TextUtils;

import java.io.Serializable;

public class UserBean implements Serializable {
    public String appid = "";
    public String token = "";
    public String openid = "";

    public boolean isBind = false;
    public String account = "";

    public String nickname = "";
    public String avatar = "";

    /**
     * Defaults to 1 here, while User.sex defaults to 0.
     */
    public int sex = 1;
    public String born = "";

    public UserBean() {}

    /**
     * user must be non-null. An empty nickName falls back to getDisplayName, which returns account
     * when set: nickName "" with account "a1" gives nickname "a1", and with both empty nickname
     * stays empty.
     */
    public UserBean(User user) {
        this.appid = user.getAppid();
        this.token = user.token;
        this.openid = user.openid;
        this.isBind = user.isBind;
        this.account = user.account;

        this.nickname = user.nickName;
        if (TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(user.getDisplayName())) {
            this.nickname = user.getDisplayName();
        }
        this.avatar = user.avatar;

        this.sex = user.sex;
        this.born = user.born;
    }

    @Override
    public String toString() {
        return "appId:" + appid + ",token:" + token + ",openid:" + openid + ",isBind:" + isBind +",nickname:" + nickname + ",avatar:" + avatar +",sex:" + sex +",born:"+born;
    }
}
