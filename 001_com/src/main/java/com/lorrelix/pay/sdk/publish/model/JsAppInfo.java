/*
 * Object handed to WebView JavaScript, whose @JavascriptInterface getters the page can call.
 * openid and token come from the constructor; appid comes from PaySdkFacade and uuid from
 * DeviceInfoUtil, while channel, language and area are constants.
 */
package com.lorrelix.pay.sdk.publish.model;

import android.webkit.JavascriptInterface;

import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;

public class JsAppInfo {

    public JsAppInfo(String openid,String token) {
        this.openid = openid;
        this.token = token;
    }

    @JavascriptInterface
    public String getAppid() {
        return PaySdkFacade.appId;
    }

    @JavascriptInterface
    public String getUuid() {
        String imei = DeviceInfoUtil.getDeviceId(null);
        return imei;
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

    private String openid = "";
    @JavascriptInterface
    public String getOpenid(){
        return openid;
    }

    private String token = "";
    @JavascriptInterface
    public String getToken(){return token;}

    @Override
    @JavascriptInterface
    public String toString() {
        // Built from the getters rather than the fields, so each call repeats the device id lookup
        // in getUuid.
        return "appId:" + getAppid() + ",uuid:" + getUuid() + ",channel:" + getChannel() +
                ",lang:" + getLang() + ",area:" + getArea() + ",openId:" + getOpenid() + ",token:" + getToken();
    }
}
