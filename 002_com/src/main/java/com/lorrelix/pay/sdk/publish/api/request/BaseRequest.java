/*
 * Holds the fields every request body carries: app id, uuid, channel, area and language. Gson maps
 * each field to the JSON name given in its annotation.
 */
package com.lorrelix.pay.sdk.publish.api.request;

import com.abc.def.ghi.Utils;
import com.google.gson.annotations.SerializedName;

class BaseRequest {
    @SerializedName(value = "appid")
    public String appId;

    @SerializedName(value = "uuid")
    public String uuid;

    @SerializedName(value = "channel")
    public String channel;

    @SerializedName(value = "area")
    public int area;

    @SerializedName(value = "lang")
    public int lang;

    /**
     * Subclasses pass each required string through this before storing it.
     */
    String requireValue(String value) {
        return Utils.required(value, true);
    }
}
