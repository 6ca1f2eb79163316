/*
 * Gson-mapped banner entry read from the keys Name, Icon and Link; each field starts as an empty
 * string.
 */
package com.lorrelix.pay.sdk.publish.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 一个banner对象
 */

public class BannerItem implements Serializable {
    @SerializedName("Name")
    public String name ="";
    @SerializedName("Icon")
    public String icon = "";
    @SerializedName("Link")
    public String link = "";
}
