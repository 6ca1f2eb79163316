package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * /api/ad/get_banner/ 的返回数据.
 */
public class AdItemRsp {
    @SerializedName("list")
    public List<AdItem> list;
}
