package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 功能描述：查询订单状态返回
 */
public class OrderWaitRspMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("status")
    public int status;
}
