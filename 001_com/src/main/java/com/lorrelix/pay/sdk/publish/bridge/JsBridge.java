/*
 * Exposes methods to JavaScript in a WebView through @JavascriptInterface. getUser reads the
 * stored account from AccountManager and wraps its openid and token in a JsAppInfo, with empty
 * strings when no account is saved. loaded and onexit always answer true, and host returns a fixed
 * base address.
 */
package com.lorrelix.pay.sdk.publish.bridge;

import android.webkit.JavascriptInterface;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.model.JsAppInfo;
import com.lorrelix.pay.sdk.publish.common.AccountManager;

public class JsBridge {
    @JavascriptInterface
    public void UserCookies(String name, String cookie) {
        System.out.println("JS调用了Android的hello方法");
    }

    @JavascriptInterface
    public JsAppInfo getUser(){
        User user = AccountManager.getInstance().getUser();
        if (user == null){
            return new JsAppInfo("","");
        }else {
            return new JsAppInfo(user.openid,user.token);
        }
    }

    @JavascriptInterface
    public Boolean loaded(){
        return true;
    }

    @JavascriptInterface
    public Boolean onexit(){
        return true;
    }

    @JavascriptInterface
    public String host(){
        return "https://open2.example/";
    }

    @JavascriptInterface
    public void event(String type,String param){

    }
}
