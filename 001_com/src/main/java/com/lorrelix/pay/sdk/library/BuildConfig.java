package com.lorrelix.pay.sdk.library;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorrelix.pay.sdk.library";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int BUILD_FLAVOR_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String OPEN_BASE_URL = "https://open2.paysdk.example/";
  public static final String PUBLISH_LISTENER_CLASS = "com.lorrelix.pay.sdk.publish.PayListenerImpl";
  public static final String UPDATE_BASE_URL = "http://updates.paysdk.example/";
  public static final int VERSION_CODE = 211;
  public static final String UPDATE_LISTENER_CLASS = "com.lorrelix.pay.sdk.update.PayListenerImpl";
}
