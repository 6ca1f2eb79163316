package com.lorrelix.pay.sdk.publish.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 导航列表（个人中心的 h5 入口）
 */
public class NavItem implements Serializable {

    @SerializedName("list")
    public List<IconLink> items;
}
