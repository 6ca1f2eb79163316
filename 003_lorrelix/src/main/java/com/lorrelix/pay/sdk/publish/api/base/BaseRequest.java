/*
 * Common request fields that Gson serializes under the names appid, uuid, channel, lang and area.
 */
package com.lorrelix.pay.sdk.publish.api.base;

import com.abc.def.ghi.Utils;
import com.google.gson.annotations.SerializedName;

// 请求基类
public class BaseRequest {
    @SerializedName("appid")
    public String appId;

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("channel")
    public String channel;

    @SerializedName("lang")
    public int lang;

    @SerializedName("area")
    public int area;

    /**
     * Package-private, so only classes in this package can call it; it returns whatever
     * Utils.required gives back.
     */
    String checkRequired(String text) {
        return Utils.required(text, true);
    }
}
