package com.lorrelix.pay.sdk.publish.model;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

public class UserInfo {

    public UserInfo(String openId, String token) {
        this.openId = openId;
        this.token = token;
    }

    @JavascriptInterface
    public String getAppid() {
        return TextUtils.isEmpty(PaySdk.getCurrentAppId()) ? PaySdk.getAppId() : PaySdk.getCurrentAppId();
    }

    @JavascriptInterface
    public String getUuid() {
        return DeviceInfoUtil.getDeviceId(null);
    }

    @JavascriptInterface
    public String getChannel() {
        return "Hanker";
    }

    @JavascriptInterface
    public int getLang() {
        return 1;
    }

    @JavascriptInterface
    public int getArea() {
        return 1;
    }

    private String openId = "";
    @JavascriptInterface
    public String getOpenid() {
        return openId;
    }

    private String token = "";
    @JavascriptInterface
    public String getToken() {
        return token;
    }


    @Override
    @JavascriptInterface
    public String toString() {
        return "appId:" + getAppid() + ","
                + "uuid:" + getUuid() + ","
                + "channel:" + getChannel() + ","
                + "lang:" + getLang() + ","
                + "area:" + getArea() + ","
                + "openId:" + getOpenid() + ","
                + "token:" + getToken();
    }

}
