package com.lorrelix.pay.sdk.publish.jsbridge;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppConfig implements Serializable {

    @SerializedName("appid")
    public String appId;

    @SerializedName("debug")
    public boolean debug;

}
