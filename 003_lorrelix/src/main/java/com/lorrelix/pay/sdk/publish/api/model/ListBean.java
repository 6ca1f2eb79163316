package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：列表返回
 */
public class ListBean<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("list")
    public List<T> mList;
}
