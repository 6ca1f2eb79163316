package com.lorrelix.pay.sdk.publish;

public final class SdkConfig {
    public static final String PACKAGE_NAME = "com.lorrelix.pay.sdk.publish";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int DEFAULT_ID = -1;
    public static final String BUILD_TIME = "2018-06-12 14:13:13";
    public static final int SDK_VERSION = 210;
    public static final int SDK_PATCH = 0;
    public static final String BASE_URL = "https://open.pay-sdk.example/";
    public static final String DATA_URL = "http://data.pay-sdk.example/api/";

    public static final String CHANNEL = "";
    public static final boolean DEBUG = false;
}
