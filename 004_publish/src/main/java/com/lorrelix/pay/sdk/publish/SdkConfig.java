/*
 * Build constants plus server endpoints; the endpoints are read from the paysdk.server system
 * property once, when the class initializes, so setting the property later changes nothing.
 */
package com.lorrelix.pay.sdk.publish;

public final class SdkConfig {
    public static final String PACKAGE_NAME = "com.lorrelix.pay.sdk.publish";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int DEFAULT_ID = -1;
    public static final String BUILD_TIME = "2018-06-12 14:13:13";
    public static final int SDK_VERSION = 210;
    public static final int SDK_PATCH = 0;
    // 服务器地址: 系统属性 paysdk.server 设置时, 所有请求都发往它
    public static final String BASE_URL = System.getProperty("paysdk.server", "https://open.pay-sdk.example/");
    /**
     * When the property is set, "api/" is appended to it as is, so the property value needs a
     * trailing slash.
     */
    public static final String DATA_URL = System.getProperty("paysdk.server") == null ? "https://data.pay-sdk.example/api/" : BASE_URL + "api/";

    public static final String CHANNEL = "";
    public static final boolean DEBUG = false;
}
