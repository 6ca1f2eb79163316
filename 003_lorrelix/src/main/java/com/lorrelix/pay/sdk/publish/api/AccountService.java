/*
 * Declares the Retrofit endpoints for account operations under /api/account/. Every method except
 * uploadIcon is a form-encoded POST carrying the same four fields: a for the app id, s for the
 * signature, t for the area code and d for the signed JSON request, matching what AccountApi
 * supplies. Login, registration, token login and account info respond with UserCommRsp. The other
 * form calls respond with NoneRspMsg, and uploadIcon with an untyped Object payload.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.UserCommRsp;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Package-private, so it is visible only inside this package, where AccountApi passes it to
 * BaseApi. The paths begin with a slash, so Retrofit resolves them against the host of the base
 * URL and drops any path the base URL carries. uploadIcon takes a list of prebuilt parts, which is
 * why it has no a, s, t or d fields and no signature.
 */
interface AccountService {
    // 账号登陆
    @FormUrlEncoded
    @POST("/api/account/account_login/")
    Call<ServerResponse<UserCommRsp>> accountLogin(@Field("a") String appId,
                                                   @Field("s") String sign,
                                                   @Field("t") int areaCode,
                                                   @Field("d") String req);

    // 账号绑定手机
    @FormUrlEncoded
    @POST("/api/account/bind_mobile/")
    Call<ServerResponse<NoneRspMsg>> bindMobile(@Field("a") String appId,
                                                @Field("s") String sign,
                                                @Field("t") int areaCode,
                                                @Field("d") String req);

    // 账号检查登陆态
    @FormUrlEncoded
    @POST("/api/account/check_token/")
    Call<ServerResponse<NoneRspMsg>> checkToken(@Field("a") String appId,
                                                @Field("s") String sign,
                                                @Field("t") int areaCode,
                                                @Field("d") String req);

    // 游客登陆，通过UUID
    @FormUrlEncoded
    @POST("/api/account/fast_login/")
    Call<ServerResponse<UserCommRsp>> fastLogin(@Field("a") String appId,
                                                @Field("s") String sign,
                                                @Field("t") int areaCode,
                                                @Field("d") String req);

    // 手机号登陆
    @FormUrlEncoded
    @POST("/api/account/mobile_login/")
    Call<ServerResponse<UserCommRsp>> mobileLogin(@Field("a") String appId,
                                                  @Field("s") String sign,
                                                  @Field("t") int areaCode,
                                                  @Field("d") String req);

    // 修改密码
    @FormUrlEncoded
    @POST("/api/account/modify_password/")
    Call<ServerResponse<NoneRspMsg>> modifyPassword(@Field("a") String appId,
                                                    @Field("s") String sign,
                                                    @Field("t") int areaCode,
                                                    @Field("d") String req);

    // 手机注册账号
    @FormUrlEncoded
    @POST("/api/account/register_account/")
    Call<ServerResponse<UserCommRsp>> registerAccount(@Field("a") String appId,
                                                      @Field("s") String sign,
                                                      @Field("t") int areaCode,
                                                      @Field("d") String req);
    // 找回密码
    @FormUrlEncoded
    @POST("/api/account/retrieve_password/")
    Call<ServerResponse<NoneRspMsg>> retrievePassword(@Field("a") String appId,
                                                      @Field("s") String sign,
                                                      @Field("t") int areaCode,
                                                      @Field("d") String req);

    // 发送验证码
    @FormUrlEncoded
    @POST("/api/account/send_verification_code/")
    Call<ServerResponse<NoneRspMsg>> sendVerificationCode(@Field("a") String appId,
                                                          @Field("s") String sign,
                                                          @Field("t") int areaCode,
                                                          @Field("d") String req);

    // 换绑手机
    @FormUrlEncoded
    @POST("/api/account/update_new_mobile/")
    Call<ServerResponse<NoneRspMsg>> updateNewMobile(@Field("a") String appId,
                                                     @Field("s") String sign,
                                                     @Field("t") int areaCode,
                                                     @Field("d") String req);


    // token快速登陆
    @FormUrlEncoded
    @POST("/api/account/token_login/")
    Call<ServerResponse<UserCommRsp>> tokenLogin(@Field("a") String appId,
                                                 @Field("s") String sign,
                                                 @Field("t") int areaCode,
                                                 @Field("d") String req);

    // 获取账户基本信息
    @FormUrlEncoded
    @POST("/api/account/get_account_info/")
    Call<ServerResponse<UserCommRsp>> getAccountInfo(@Field("a") String appId,
                                                     @Field("s") String sign,
                                                     @Field("t") int areaCode,
                                                     @Field("d") String req);

    // 更新用户信息
    @FormUrlEncoded
    @POST("/api/account/update_account_info/")
    Call<ServerResponse<NoneRspMsg>> updateAccountInfo(@Field("a") String appId,
                                                       @Field("s") String sign,
                                                       @Field("t") int areaCode,
                                                       @Field("d") String req);

    // 上传头像
    @Multipart
    @POST("/api/account/upload_icon/")
    Call<ServerResponse<Object>> uploadIcon(@Part List<MultipartBody.Part> parts);
}
