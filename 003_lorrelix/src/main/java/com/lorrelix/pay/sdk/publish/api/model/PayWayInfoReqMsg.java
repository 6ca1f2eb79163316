/*
 * Builds the JSON request for payment-method info. The constructor reads carrier details from the
 * Context and fixes the version. Callers then fill the remaining private fields through the
 * setters and addSdks before the object is serialized under the @SerializedName keys. timeStamp is
 * the only public field and has no setter, so it must be assigned directly. toString lists most
 * fields, sign included, but leaves out sdks.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lorrelix.pay.sdk.publish.api.DeviceInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 支付方式信息请求数据类
 */

public class PayWayInfoReqMsg implements Serializable {
    @SerializedName("sdks")
    private List<Integer> sdks;
    @SerializedName("goods_name")
    private String goodsName;
    @SerializedName("app_order")
    private String appOrder;
    @SerializedName("user_data")
    private String userData;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("amount")
    private int amount;
    @SerializedName("operator")
    private String operator;
    @SerializedName("version")
    private String sdkVersion;
    @SerializedName("imsi")
    private String imsi;
    @SerializedName("ts")
    public int timeStamp;
    @SerializedName("appid")
    private String appid;
    @SerializedName("sign")
    private String sign;
    @SerializedName("sub_appid")
    private String subAppId;

    /**
     * The Context is only read inside this constructor and is not kept as a field.
     */
    public PayWayInfoReqMsg(Context context) {
        this.operator = DeviceInfo.getCarrier(context);
        this.imsi = DeviceInfo.getCarrier(context);
        this.sdkVersion = "311.0";
    }

    /**
     * The first call adopts the caller's list object itself, so later changes the caller makes to
     * that list show up in this request. Later calls keep the adopted list and replace its
     * contents in place. For example, addSdks([1,2]) then addSdks([3]) leaves sdks holding [3].
     */
    public void addSdks(List<Integer> sdks) {
        if (this.sdks == null)
            this.sdks = sdks;
        else {
            this.sdks.clear();
            this.sdks.addAll(sdks);
        }
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setSubAppId(String subAppId) {
        this.subAppId = subAppId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setAppOrder(String appOrder) {
        this.appOrder = appOrder;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    @Override
    public String toString() {
        // Produces a flat comma-separated key:value string. Unset String fields print as "null",
        // and an unset amount or timeStamp prints as 0.
        return "appid:" + appid + ", uuid:" + uuid + ", imsi:" + imsi + ", subAppId:" + subAppId + ", amount:" + amount + ", operator:" + operator +
                ", sdkVersion:" + sdkVersion + ", timeStamp:" + timeStamp + ", sign:" + sign + ", goodsName:" + goodsName + ", user_data:" + userData + ", app_order:" + appOrder;
    }
}
