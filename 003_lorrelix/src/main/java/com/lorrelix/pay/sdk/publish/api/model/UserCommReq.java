/*
 * Base class for the user request bodies. Its constructor resolves the app id from PaySdk, reads a
 * device uuid from the Context and fixes the country code. Every subclass must therefore pass a
 * Context to super.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lorrelix.pay.sdk.publish.api.DeviceInfo;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

import java.io.Serializable;

public class UserCommReq implements Serializable {
    @SerializedName("appid")
    private String appId;
    @SerializedName("pay2_uuid")
    private String pay2Uuid;
    @SerializedName("country_code")
    private int countryCode;

    public UserCommReq(Context context) {
        // TextUtils.isEmpty treats null and a zero-length string alike. In either case the request
        // falls back to PaySdk.getAppId(); for example, a null current id sends the default app
        // id.
        if (TextUtils.isEmpty(PaySdk.getCurrentAppId())) {
            appId = PaySdk.getAppId();
        } else {
            appId = PaySdk.getCurrentAppId();
        }
        pay2Uuid = DeviceInfo.getDeviceUuid(context);
//        中国手机号码
        countryCode = 86;
    }

    @Override
    public String toString() {
        return "appId:" + appId + ",pay2Uuid:" + pay2Uuid + ",country_code:" + countryCode + ",";
    }


}
