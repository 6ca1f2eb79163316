package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：应用配置返回，各支付渠道的配置
 */
public class AppConfigRspMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("sdk_configs")
    public List<AppSdkConfig> sdkConfigs;
}
