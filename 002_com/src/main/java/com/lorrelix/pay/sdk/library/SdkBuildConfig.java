package com.lorrelix.pay.sdk.library;

public final class SdkBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorrelix.pay.sdk.library";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
    public static final String SERVER_URL = "https://open2.paysdk.example/";

    public static final String PAY_LISTENER_IMPL = "com.lorrelix.pay.sdk.publish.PayListenerImpl";
    public static final int MAIN_VERSION_CODE = 202;
    public static final String UPDATE_LISTENER_IMPL = "com.lorrelix.pay.sdk.update.PayListenerImpl";
}
