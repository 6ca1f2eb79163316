/*
 * Gson maps the JSON key list into items, which stays null when that key is absent.
 */
package com.lorrelix.pay.sdk.publish.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * banner 对象列表
 */

public class BannerList implements Serializable {
    @SerializedName("list")
    public List<BannerItem> items;
}
