package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * 功能描述：一个支付渠道的配置项
 */
public class AppSdkConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("sdk_type")
    public int sdkType;
    @SerializedName("configs")
    public Map<String, String> configs;
}
