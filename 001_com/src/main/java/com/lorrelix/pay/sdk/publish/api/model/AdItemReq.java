package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lorrelix.pay.sdk.publish.util.AppUtil;

/**
 * /api/ad/get_banner/ 的请求数据.
 */
public class AdItemReq {
    @SerializedName("appid")
    public String appid;
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("package_name")
    public String packageName;

    public AdItemReq(Context context, String appId) {
        this.appid = appId;
        this.uuid = AppUtil.getUuid(context);
        this.packageName = AppUtil.getPackageName(context);
    }
}
