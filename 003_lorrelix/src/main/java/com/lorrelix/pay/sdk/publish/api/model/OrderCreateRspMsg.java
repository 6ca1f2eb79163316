package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * 功能描述：创建订单返回
 */
public class OrderCreateRspMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("order_id")
    public String orderId;
    @SerializedName("sdk")
    public Integer sdk;
    @SerializedName("amount")
    public Integer amount;
    @SerializedName("goods_id")
    public Integer goodsId;
    @SerializedName("goods_name")
    public String goodsName;
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("notify_addr")
    public String notifyAddr;
    @SerializedName("no_check_order")
    public boolean noCheckOrder;
    @SerializedName("sdk_info")
    public Map<String, String> sdkInfo;
}
