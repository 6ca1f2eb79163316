/*
 * Request body for Gson, carrying identity (appid, openid, token), device and locale data (uuid,
 * channel, lang, area) and per-call fields. The constructors chain to the no-arg one, which fills
 * lang and area from InnerConsts and channel and uuid using a null context. The Context forms then
 * overwrite channel and uuid, and the User forms copy identity fields.
 */
package com.lorrelix.pay.sdk.library.modle;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;

import java.io.Serializable;

public class UserReq  implements Serializable{

    /**
     * Copies only openid from user; appid and token stay empty. A null user is ignored.
     */
    public UserReq(User user, Context context) {
        this(context);
        if (user != null) {
            this.openid = user.openid;
        }
    }

    public UserReq(User user) {
        this();
        if (user != null) {
            this.appid = user.getAppid();
            this.openid = user.openid;
            this.token = user.token;
        }
    }

    public UserReq(Context context) {
        this();
        // Replaces the value set by this(), and the "empty" substitute for a blank id is not
        // applied again here.
        this.uuid = DeviceInfoUtil.getDeviceId(context);
        this.channel = InnerConsts.getChannel(context);
    }

    /**
     * Field initializers run before this body, so the declared defaults are in place and lang,
     * area, channel and uuid are then overwritten.
     */
    public UserReq() {
        this.lang = InnerConsts.LANG;
        this.area = InnerConsts.AREA;
        this.channel = InnerConsts.getChannel(null);
        this.uuid = DeviceInfoUtil.getDeviceId(null);
        if (TextUtils.isEmpty(this.uuid)) {
            this.uuid = "empty";
        }
    }

    /**
     * Copies all seventeen fields of userReq, which must be non-null; no device or channel lookup
     * runs here.
     */
    public UserReq(UserReq userReq) {
        this.appid = userReq.appid;
        this.uuid = userReq.uuid;
        this.channel = userReq.channel;
        this.lang = userReq.lang;
        this.area = userReq.area;
        this.openid = userReq.openid;
        this.token = userReq.token;
        this.account = userReq.account;
        this.mobile = userReq.mobile;
        this.code = userReq.code;
        this.password = userReq.password;
        this.msg = userReq.msg;
        this.roleid = userReq.roleid;
        this.name = userReq.name;
        this.level = userReq.level;
        this.appArea = userReq.appArea;
        this.toAppId = userReq.toAppId;
    }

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
    public String toAppId = "";
}
