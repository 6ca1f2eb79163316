/*
 * Serializable JSON request body that carries an app id, a build time string and a list of integer
 * SDK codes, each written under its @SerializedName key.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：接口调用基本请求类
 */
public class AppConfigReqMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("appid")
    public String appid;
    @SerializedName("build_time")
    public String buildTime = "2019-04-03 11:38:45";
    @SerializedName("sdks")
    public List<Integer> sdks;

}
