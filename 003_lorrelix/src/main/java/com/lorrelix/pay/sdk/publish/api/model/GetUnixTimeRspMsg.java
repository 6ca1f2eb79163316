package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 功能描述：服务器时间返回（不带 ServerResponse 外层）
 */
public class GetUnixTimeRspMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("ts")
    public int ts;
}
