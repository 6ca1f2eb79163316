package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * 广告弹窗中的一项: 图标, 文字, 包名, 下载地址.
 */
public class AdItem {
    @SerializedName("appid")
    private int appid;
    @SerializedName("icon")
    private String icon;
    @SerializedName("text")
    private String text;
    @SerializedName("pkg_name")
    private String packageName;
    @SerializedName("apk")
    private String apk;

    public int getAppid() {
        return appid;
    }

    public String getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getApk() {
        return apk;
    }
}
