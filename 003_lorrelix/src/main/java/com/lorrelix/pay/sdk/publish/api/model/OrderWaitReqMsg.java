/*
 * Request body for a payment-status query, holding an order id, a timeout and a sub-app id.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;
import com.lorrelix.pay.sdk.publish.util.AppUtil;

import java.io.Serializable;

/**
 * 功能描述：查询订单信息是否为支付成功
 */
public class OrderWaitReqMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("order_id")
    public String orderId;
    @SerializedName("timeout")
    public Integer timeout;
    /**
     * Filled from AppUtil.getClientId() once per instance at construction. The field is private,
     * so callers cannot change it afterwards.
     */
    @SerializedName("sub_app_id")
    private String subApp = AppUtil.getClientId();
}
