package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：跟踪日志上传请求
 */
public class SysTracelogReqMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("logs")
    public List<String> logs;
    @SerializedName("two_logs")
    public String twoLogs;
    @SerializedName("operator")
    public String operator;
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("os")
    public String os;
    @SerializedName("network")
    public String network;
    @SerializedName("phone")
    public String phone;
    @SerializedName("version")
    public int sdkVersion;
    @SerializedName("appid")
    public String appid;
}
