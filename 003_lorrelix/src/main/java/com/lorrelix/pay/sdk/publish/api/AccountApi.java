/*
 * Builds the account requests for the SDK's login, registration, password, mobile-binding and
 * profile endpoints and hands them to the Retrofit AccountService. One shared instance is created
 * lazily by swapServices on top of the PayApi client. Most request methods follow the same path.
 * They construct a model object from the Context, copy the arguments onto it and pass it with the
 * area code to signRequest. They then call the matching service method with appId, the resulting
 * sign, the area code and the JSON. The returned Call sends nothing until the caller executes or
 * enqueues it, as with any Retrofit Call.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.publish.SdkConfig;
import android.content.Context;

import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.UserAccountInfoReq;
import com.lorrelix.pay.sdk.publish.api.model.UserAccountLoginReq;
import com.lorrelix.pay.sdk.publish.api.model.UserBindMobileReq;
import com.lorrelix.pay.sdk.publish.api.model.UserCheckTokenReq;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;
import com.lorrelix.pay.sdk.publish.api.model.UserFastLoginReq;
import com.lorrelix.pay.sdk.publish.api.model.UserMobileLoginReq;
import com.lorrelix.pay.sdk.publish.api.model.UserModifyPwdReq;
import com.lorrelix.pay.sdk.publish.api.model.UserRegisterAccountReq;
import com.lorrelix.pay.sdk.publish.api.model.UserRetrievePasswordReq;
import com.lorrelix.pay.sdk.publish.api.model.UserSendVerificationCodeReq;
import com.lorrelix.pay.sdk.publish.api.model.UserTokenLoginReq;
import com.lorrelix.pay.sdk.publish.api.model.UserUpdateAccountInfoReq;
import com.lorrelix.pay.sdk.publish.api.model.UserUpdateNewMobileReq;
import com.lorrelix.pay.sdk.publish.util.AppUtil;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class AccountApi extends BaseApi<AccountService> {

    /**
     * Shared instance, volatile so that a value written by one thread is seen by other threads
     * reading it in swapServices.
     */
    private volatile static AccountApi instance = null;
    /**
     * Private, so instances come only from createInstance. The BaseApi constructor receives the
     * existing client, the AccountService interface and SdkConfig.BASE_URL.
     */
    private AccountApi(BaseApi api) {
        super(api, AccountService.class, SdkConfig.BASE_URL);
    }

    /**
     * Returns the shared instance and creates it only while none exists, so later calls reuse the
     * same object. The error is logged only if instance is still null after createInstance.
     */
    public static AccountApi swapServices() {
        if (instance == null) {
            createInstance();
            if (instance == null) {
                Logger.error("SDK not initialized");
            }
        }
        return instance;
    }

    private static void createInstance() {
        // The account client is built on whatever PayApi.switchService returns, which is passed
        // straight to the BaseApi constructor.
        PayApi client = PayApi.switchService();
        instance = new AccountApi(client);
    }

    /**
     * Password login: the number and pwd go into the request, and areaCode is used twice, once for
     * signing and once as the separate t form field.
     */
    public Call<ServerResponse<UserCommRsp>> accountLogin(Context context, int areaCode, String number,
                                                          String password) {
        UserAccountLoginReq accountLoginReq = new UserAccountLoginReq(context);
        accountLoginReq.number = number;
        accountLoginReq.pwd = password;
        // signRequest returns the signature and the JSON body together, and these become the s and
        // d fields of the form.
        SignedRequest request = signRequest(areaCode, accountLoginReq);
        return service.accountLogin(appId, request.sign, areaCode, request.json);
    }

    public Call<ServerResponse<NoneRspMsg>> bindMobile(Context context, int areaCode, String number,
                                                       String password, String openId, String code) {
        UserBindMobileReq bindMobileReq = new UserBindMobileReq(context);
        bindMobileReq.number = number;
        // A null or non-numeric code makes Integer.parseInt throw NumberFormatException. The
        // exception is logged and the request is still sent, with code left as the model set it.
        // For example "12a4" fails, while "0123" parses to 123 and loses its leading zero.
        try {
            bindMobileReq.code = Integer.parseInt(code);
        } catch (Exception e) {
            Logger.error(e);
        }
        bindMobileReq.openId = openId;
        bindMobileReq.pwd = password;
        SignedRequest request = signRequest(areaCode, bindMobileReq);
        return service.bindMobile(appId, request.sign, areaCode, request.json);
    }

    public Call<ServerResponse<NoneRspMsg>> checkToken(Context context, int areaCode, String openId, String token) {
        UserCheckTokenReq checkTokenReq = new UserCheckTokenReq(context);
        checkTokenReq.openId = openId;
        checkTokenReq.token = token;
        SignedRequest request = signRequest(areaCode, checkTokenReq);
        return service.checkToken(appId, request.sign, areaCode, request.json);
    }

    /**
     * Guest login: the only caller-specific value is the device UUID from AppUtil, so no
     * credentials are needed.
     */
    public Call<ServerResponse<UserCommRsp>> fastLogin(Context context, int areaCode) {
        UserFastLoginReq fastLoginReq = new UserFastLoginReq(context);
        fastLoginReq.uuid = AppUtil.getUuid(context);
        SignedRequest request = signRequest(areaCode, fastLoginReq);
        return service.fastLogin(appId, request.sign, areaCode, request.json);
    }

    public Call<ServerResponse<UserCommRsp>> mobileLogin(Context context, int areaCode, String number, String code) {
        UserMobileLoginReq mobileLoginReq = new UserMobileLoginReq(context);
        mobileLoginReq.number = number;
        // Same parsing as in bindMobile: a code that is not a plain integer is logged, and the
        // request is sent without it being set.
        try {
            mobileLoginReq.code = Integer.parseInt(code);
        } catch (Exception e) {
            Logger.error(e);
        }
        SignedRequest request = signRequest(areaCode, mobileLoginReq);
        return service.mobileLogin(appId, request.sign, areaCode, request.json);
    }

    public Call<ServerResponse<NoneRspMsg>> modifyPassword(Context context, int areaCode, String openId, String oldPwd, String newPwd) {
        UserModifyPwdReq modifyPwdReq = new UserModifyPwdReq(context);
        modifyPwdReq.openId = openId;
        modifyPwdReq.oldPwd = oldPwd;
        modifyPwdReq.newPwd = newPwd;
        SignedRequest request = signRequest(areaCode, modifyPwdReq);
        return service.modifyPassword(appId, request.sign, areaCode, request.json);
    }

    public Call<ServerResponse<UserCommRsp>> registerAccount(Context context, int areaCode, String number,
                                                             String password, String code) {
        UserRegisterAccountReq registerAccountReq = new UserRegisterAccountReq(context);
        registerAccountReq.number = number;
        registerAccountReq.pwd = password;
        // Same code parsing as in bindMobile, so registration still proceeds when the code cannot
        // be parsed.
        try {
            registerAccountReq.code = Integer.parseInt(code);
        } catch (Exception e) {
            Logger.error(e);
        }
        SignedRequest request = signRequest(areaCode, registerAccountReq);
        return service.registerAccount(appId, request.sign, areaCode, request.json);
    }

    public Call<ServerResponse<NoneRspMsg>> retrievePassword(Context context, int areaCode,
                                                             String number, String newPwd, String code) {
        UserRetrievePasswordReq retrievePasswordReq = new UserRetrievePasswordReq(context);
        retrievePasswordReq.number = number;
        // Same code parsing as in bindMobile; the new password is set after it regardless of the
        // parse result.
        try {
            retrievePasswordReq.code = Integer.parseInt(code);
        } catch (Exception e) {
            Logger.error(e);
        }
        retrievePasswordReq.pwd = newPwd;
        SignedRequest request = signRequest(areaCode, retrievePasswordReq);
        return service.retrievePassword(appId, request.sign, areaCode, request.json);
    }

    public Call<ServerResponse<NoneRspMsg>> sendVerificationCode(Context context, int areaCode, String number) {
        UserSendVerificationCodeReq verificationCodeReq = new UserSendVerificationCodeReq(context);
        verificationCodeReq.number = number;
        SignedRequest request = signRequest(areaCode, verificationCodeReq);
        return service.sendVerificationCode(appId, request.sign, areaCode, request.json);
    }

    public Call<ServerResponse<NoneRspMsg>> updateNewMobile(Context context, int areaCode, String number,
                                                            String code, String openId) {
        UserUpdateNewMobileReq updateNewMobileReq = new UserUpdateNewMobileReq(context);
        updateNewMobileReq.number = number;
        // Unlike the other methods that carry a code, this one assigns the code as a String
        // without parsing, so leading zeros and non-digits are kept as given.
        updateNewMobileReq.code = code;
        updateNewMobileReq.openId = openId;
        SignedRequest request = signRequest(areaCode, updateNewMobileReq);
        return service.updateNewMobile(appId, request.sign, areaCode, request.json);
    }

    // token直接登陆
    public Call<ServerResponse<UserCommRsp>> tokenLogin(Context context, int areaCode,
                                                        String openId, String token,
                                                        String to_appId, int ts, String sign) {
        UserTokenLoginReq loginReq = new UserTokenLoginReq(context);
        loginReq.to_appid = to_appId;
        loginReq.token = token;
        loginReq.openId = openId;
        loginReq.ts = ts;
        // to_appId, ts and sign are caller-supplied values stored inside the request. That inner
        // sign is separate from request.sign, which signRequest computes for the outer s field.
        loginReq.sign = sign;
        SignedRequest request = signRequest(areaCode, loginReq);
        return service.tokenLogin(appId, request.sign, areaCode, request.json);
    }

    // 获取账户基本信息
    public Call<ServerResponse<UserCommRsp>> getAccountInfo(Context context, int areaCode,
                                                            String openId) {
        UserAccountInfoReq infoReq = new UserAccountInfoReq(context);
        // Only openId identifies the account here; unlike updateAccountInfo, no token is added.
        infoReq.openId = openId;
        SignedRequest request = signRequest(areaCode, infoReq);
        return service.getAccountInfo(appId, request.sign, areaCode, request.json);
    }

    // 更新账户信息
    public Call<ServerResponse<NoneRspMsg>> updateAccountInfo(Context context, int areaCode,
                                                               String openId, String token,
                                                               String iconUrl, String nickname) {
        UserUpdateAccountInfoReq infoReq = new UserUpdateAccountInfoReq(context);
        infoReq.openId = openId;
        infoReq.token = token;
        infoReq.icon = iconUrl;
        infoReq.nickname = nickname;
        SignedRequest request = signRequest(areaCode, infoReq);
        return service.updateAccountInfo(appId, request.sign, areaCode, request.json);
    }

    /**
     * Icon upload bypasses signRequest and appId. The multipart body carries open_id, token and
     * the image file, using the form name image and the file's own name as its filename.
     */
    public Call<ServerResponse<Object>> uploadIcon(String openId, String token, File imgFile) {
        // The file part is labelled with the multipart/form-data media type rather than an image
        // type.
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("open_id", openId)
                .addFormDataPart("token", token)
                .addFormDataPart("image", imgFile.getName(), fileBody)
                .build();
        // Only the parts are passed on. Because the service method is @Multipart, Retrofit builds
        // its own form-data body from them, and the builder here serves to produce correctly
        // headed parts.
        List<MultipartBody.Part> parts = multipartBody.parts();
        return service.uploadIcon(parts);
    }
}
