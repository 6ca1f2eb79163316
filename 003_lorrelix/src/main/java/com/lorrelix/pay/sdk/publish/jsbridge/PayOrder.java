package com.lorrelix.pay.sdk.publish.jsbridge;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayOrder implements Serializable  {

    @SerializedName("openid")
    public String openId;

    @SerializedName("amount")
    public int amount;

    @SerializedName("goods_name")
    public String goodsName;

    @SerializedName("user_data")
    public String userData;

    // 自定义的订单号
    @SerializedName("app_order")
    public String appOrder;

    // 订单签名
    @SerializedName("sign")
    public String sign;

}
