/*
 * Order-creation request body that Gson serializes under the @SerializedName keys. Callers fill
 * the public fields directly. The version key is fixed when the object is built, because its field
 * is private and has no setter.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：创建订单请求
 */
public class OrderCreateReqMsg implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * This field is private and never reassigned here, so every order request sends the same
     * version string.
     */
    @SerializedName("version")
    private String sdkVersion = "311.0";
    @SerializedName("force_cash")
    public boolean forceCash;
    @SerializedName("sign")
    public String sign;
    @SerializedName("appid")
    public String appid;
    @SerializedName("sub_appid")
    public String subAppId;
    /**
     * The boxed Integer fields (payType, amount, realAmount, goodsId) stay null when unset. The
     * primitive ts and forceCash default to 0 and false instead.
     */
    @SerializedName("pay_type")
    public Integer payType;
    @SerializedName("amount")
    public Integer amount;
    @SerializedName("real_amount")
    public Integer realAmount;
    @SerializedName("app_order")
    public String appOrder;
    @SerializedName("goods_id")
    public Integer goodsId;
    @SerializedName("goods_name")
    public String goodsName;
    @SerializedName("user_data")
    public String userData;
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("ts")
    public int ts;
    @SerializedName("sdks")
    public List<Integer> sdks;
}
