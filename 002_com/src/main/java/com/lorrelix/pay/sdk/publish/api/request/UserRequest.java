/*
 * Builds the request body for user calls by adding mobile, code and password to the shared fields.
 * One constructor copies a UserReq and passes every string through requireValue. The other fills
 * only app id, area and language from InnerConsts.
 */
package com.lorrelix.pay.sdk.publish.api.request;

import com.google.gson.annotations.SerializedName;
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.modle.UserReq;

import java.io.Serializable;

public class UserRequest extends BaseRequest implements Serializable {

    @SerializedName(value = "mobile")
    public String mobile;

    @SerializedName(value = "code")
    public int code;

    @SerializedName(value = "password")
    public String password;


    public UserRequest(UserReq user) {
        appId = requireValue(user.appid);
        uuid = requireValue(user.uuid);
        channel = requireValue(user.channel);
        area = InnerConsts.AREA;
        lang = InnerConsts.LANG;

        mobile = requireValue(user.mobile);
        // code is a primitive int, so it is copied as is, without the requireValue step.
        code = user.code;
        password = requireValue(user.password);
    }

    public UserRequest() {
        area = InnerConsts.AREA;
        lang = InnerConsts.LANG;
        appId = requireValue(InnerConsts.APP_ID);
    }

}
