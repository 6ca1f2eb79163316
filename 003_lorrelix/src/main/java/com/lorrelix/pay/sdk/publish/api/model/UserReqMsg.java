/*
 * Copies a UserReq into a new instance of this subclass and adds an imei field, so a request built
 * elsewhere gains the extra imei key when serialized.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;
import com.lorrelix.pay.sdk.library.modle.UserReq;

/**
 * 功能描述：用户请求类
 */

public class UserReqMsg extends UserReq {

    @SerializedName("imei")
    public String imei = "";

    /**
     * Only the fields listed below are copied, one assignment each, and imei is not taken from
     * req. Any UserReq field not listed here keeps whatever value UserReq's own constructor gives
     * it.
     */
    public UserReqMsg(UserReq req) {

        this.account = req.account;
        this.appArea = req.appArea;
        this.appid = req.appid;
        this.channel = req.channel;

        this.area = req.area;
        this.code = req.code;
        this.lang = req.lang;
        this.mobile = req.mobile;
        this.level = req.level;
        this.name = req.name;
        this.openid = req.openid;
        this.uuid = req.uuid;

        this.token = req.token;
        this.password = req.password;
        this.toAppId = req.toAppId;
        this.roleid = req.roleid;
        this.msg = req.msg;
    }
}
