/*
 * Holds compile-time constants for the library: a debug switch, version name and code, build type,
 * package name, a server and an update server address, and the fully qualified names of a publish
 * and an update PayListener implementation.
 */
package com.lorrelix.pay.sdk.library;

public final class SdkConfig {
    public static final boolean DEBUG_MODE = false;
    public static final String VERSION_NAME = "1.0";
    public static final String SERVER_URL = "https://open.payment-sdk.example/";
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.lorrelix.pay.sdk.library";
    public static final String PUBLISH_LISTENER_CLASS = "com.lorrelix.pay.sdk.publish.PayListenerImpl";
    public static final int VERSION_CODE = 311;
    public static final int LIBRARY_REVISION = 1;
    public static final String UPDATE_SERVER_URL = "http://update.payment-cdn.example/";
    public static final String UPDATE_LISTENER_CLASS = "com.lorrelix.pay.sdk.update.PayListenerImpl";
    public static final String FLAVOR = "";
}
