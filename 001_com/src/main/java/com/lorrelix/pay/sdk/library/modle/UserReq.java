/*
 * Request body that carries device, channel, language and area context alongside account,
 * credential and role fields. The no-argument constructor fills that context from InnerConsts and
 * DeviceInfoUtil. The Context and User constructors chain to it and then overwrite or add fields,
 * while the copy constructor copies every field except appid, which it takes from
 * InnerConsts.APP_ID.
 */
package com.lorrelix.pay.sdk.library.modle;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;

import java.io.Serializable;

public class UserReq implements Serializable {
    @SerializedName("appid")
    public String appid = "";
    @SerializedName("uuid")
    public String uuid = "";
    @SerializedName("channel")
    public String channel = "";
    @SerializedName("lang")
    public Integer lang = 1;
    @SerializedName("area")
    public Integer area = 1;

    @SerializedName("account")
    public String account = "";
    @SerializedName("code")
    public Integer code = 1;
    @SerializedName("password")
    public String password = "";
    @SerializedName("openid")
    public String openid = "";
    @SerializedName("token")
    public String token = "";
    @SerializedName("mobile")
    public String mobile = "";
    @SerializedName("msg")
    public String msg = "";
    @SerializedName("roleid")
    public String roleid = "";
    @SerializedName("name")
    public String name = "";
    @SerializedName("level")
    public Integer level = 1;
    @SerializedName("app_area")
    public String appArea = "";
    @SerializedName("to_appid")
    public String toAppId= "";

    /**
     * Chains through the Context constructor, then copies account, mobile and openid; a null user
     * leaves those fields empty.
     */
    public UserReq(User user, Context context){
        this(context);
        if (user != null) {
            this.account = user.account;
            this.mobile = user.mobile;
            this.openid = user.openid;
        }
    }

    /**
     * Copies appid, openid and token from the user; with a null user, appid stays empty.
     */
    public UserReq(User user){
        this();
        if (user != null) {
            this.appid = user.appid;
            this.openid = user.openid;
            this.token = user.token;
        }
    }

    /**
     * Runs the no-argument setup first, then replaces uuid and channel with values looked up
     * through the given context.
     */
    public UserReq(Context context) {
        this();
        uuid = DeviceInfoUtil.getDeviceId(context);
        channel = InnerConsts.getChannel(context);
    }

    public UserReq() {
        lang = InnerConsts.LANG;
        area = InnerConsts.AREA;
        channel = InnerConsts.getChannel(null);
        uuid = DeviceInfoUtil.getDeviceId(null);
        // A missing device id becomes the literal "empty", so this constructor never leaves uuid
        // blank.
        if (TextUtils.isEmpty(uuid)) {
            uuid = "empty";
        }
    }

    /**
     * Does not chain to another constructor, so appid comes from InnerConsts.APP_ID rather than
     * the source; a null argument throws NullPointerException when uuid is read.
     */
    public UserReq(UserReq userReq) {
        appid = InnerConsts.APP_ID;
        uuid = userReq.uuid;
        channel = userReq.channel;
        lang = userReq.lang;
        area = userReq.area;
        openid = userReq.openid;
        token = userReq.token;
        account = userReq.account;
        mobile = userReq.mobile;
        code = userReq.code;
        password = userReq.password;
        msg = userReq.msg;
        roleid = userReq.roleid;
        name = userReq.name;
        level = userReq.level;
        appArea = userReq.appArea;
        toAppId= userReq.toAppId;
    }
}
