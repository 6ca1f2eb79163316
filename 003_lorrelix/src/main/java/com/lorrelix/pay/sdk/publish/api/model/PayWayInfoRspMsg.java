package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 支付方式信息返回数据类
 */
public class PayWayInfoRspMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("type")
    public int mType;
    @SerializedName("discount_msg")
    public String mDiscountMsg;
    @SerializedName("discount")
    public int mDiscount;
    @SerializedName("sdks")
    public List<Integer> mSdks;
}
