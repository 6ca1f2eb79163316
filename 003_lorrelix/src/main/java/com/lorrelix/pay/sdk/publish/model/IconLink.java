package com.lorrelix.pay.sdk.publish.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IconLink implements Serializable {

    @SerializedName("name")
    public String name = "";

    @SerializedName("icon")
    public String icon = "";

    @SerializedName("link")
    public String link = "";
}
