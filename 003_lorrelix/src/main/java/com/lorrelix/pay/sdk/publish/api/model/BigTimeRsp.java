/*
 * Gson target that reads a response's "timestamp" number into the int field stamp.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BigTimeRsp implements Serializable {
    @SerializedName("timestamp")
    public int stamp;
}
