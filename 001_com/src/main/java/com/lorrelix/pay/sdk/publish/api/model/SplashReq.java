package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lorrelix.pay.sdk.publish.util.AppUtil;

/**
 * /api/ad/get_splash/ 的请求数据.
 */
public class SplashReq {
    @SerializedName("appid")
    public String appid;
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("package_name")
    public String packageName;

    public SplashReq(Context context, String appId) {
        this.appid = appId;
        this.uuid = AppUtil.getUuid(context);
        this.packageName = AppUtil.getPackageName(context);
    }
}
