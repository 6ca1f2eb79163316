/*
 * Generic envelope that Gson fills from a JSON reply: an integer result code, a message and a
 * typed payload.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import com.google.gson.annotations.SerializedName;

public class ServerResponse<T> {

    @SerializedName(value = "result")
    public Integer result;

    @SerializedName(value = "message")
    public String message;

    @SerializedName(value = "data")
    public T data;

    public boolean success() {
        // A missing result counts as failure, and only code 0 is success.
        return result != null && result == 0;
    }
}
