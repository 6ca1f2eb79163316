package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * /api/ad/get_splash/ 的返回数据.
 */
public class SplashRsp {
    @SerializedName("list")
    public List<SplashItem> list;
}
