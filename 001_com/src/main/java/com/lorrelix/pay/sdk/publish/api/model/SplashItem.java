package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * 闪屏广告: 竖屏/横屏图片地址, 点击下载的 apk 及其信息, 展示时长 (秒).
 */
public class SplashItem {
    @SerializedName("ver")
    public String ver;
    @SerializedName("hor")
    public String hor;
    @SerializedName("apk")
    public String apk;
    @SerializedName("duration")
    public int duration;
    @SerializedName("appid")
    public int appid;
    @SerializedName("pkg_name")
    public String pkgName;
    @SerializedName("name")
    public String name;
    @SerializedName("md5")
    public String md5;
    @SerializedName("size")
    public long size;
    @SerializedName("version")
    public int version;

    @Override
    public String toString() {
        return "SplashItem{appid=" + appid + ", pkgName=" + pkgName + ", apk=" + apk + ", duration=" + duration + "}";
    }
}
