package com.lorrelix.pay.sdk.library;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {

    @SerializedName("result")
    public int resultCode;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public T data;
}
