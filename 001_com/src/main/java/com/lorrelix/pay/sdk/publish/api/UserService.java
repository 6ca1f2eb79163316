/*
 * Retrofit interface for the user, stat and nav endpoints. Each method posts the same four form
 * fields: a (app id), s (signature), t (timestamp) and d (signed JSON). That lets UserApi fill all
 * of them from one SignedRequest, so only the path and the response type differ.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserRsp;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.model.BannerList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface UserService {

    /**
     * Raw ServerResponse, so the body's data gets no specific type.
     */
    @POST("/api/user/find_password/")
    @FormUrlEncoded
    Call<ServerResponse> findPassword(@Field("a") String appid, @Field("s") String sign, @Field("t")int time, @Field("d") String json);

    @POST("/api/user/get_code/")
    @FormUrlEncoded
    Call<ServerResponse> getCode(@Field("a") String appid, @Field("s") String sign, @Field("t")int time, @Field("d") String json);

    /**
     * Returns a User as data, unlike the UserRsp of the login calls.
     */
    @POST("/api/user/get_my_info/")
    @FormUrlEncoded
    Call<ServerResponse<User>> getMyInfo(@Field("a") String appid, @Field("s") String sign, @Field("t")int time, @Field("d") String json);

    /**
     * login, login_by_code, login_by_uuid, login_by_token and register all answer with UserRsp.
     */
    @POST("/api/user/login/")
    @FormUrlEncoded
    Call<ServerResponse<UserRsp>> login(@Field("a") String appid, @Field("s") String sign, @Field("t")int time, @Field("d") String json);

    @POST("/api/user/login_by_code/")
    @FormUrlEncoded
    Call<ServerResponse<UserRsp>> loginByCode(@Field("a") String appid, @Field("s") String sign, @Field("t")int time, @Field("d") String json);

    @POST("/api/user/login_by_uuid/")
    @FormUrlEncoded
    Call<ServerResponse<UserRsp>> loginByUuid(@Field("a") String appid, @Field("s") String sign, @Field("t")int time, @Field("d") String json);

    @POST("/api/user/login_by_token/")
    @FormUrlEncoded
    Call<ServerResponse<UserRsp>> loginByToken(@Field("a") String appid, @Field("s") String sign, @Field("t")int time, @Field("d") String json);

    @POST("/api/user/register/")
    @FormUrlEncoded
    Call<ServerResponse<UserRsp>> register(@Field("a") String appid, @Field("s") String sign, @Field("t")int time, @Field("d") String json);

    @POST("/api/user/set_password/")
    @FormUrlEncoded
    Call<ServerResponse> setPassword(@Field("a") String appid, @Field("s") String sign, @Field("t")int time, @Field("d") String json);

    @POST("/api/user/check_token/")
    @FormUrlEncoded
    Call<ServerResponse> checkToken(@Field("a") String appid, @Field("s") String sign, @Field("t")int time, @Field("d") String json);

    /**
     * The stat paths sit under /api/stat/ but take the same four fields.
     */
    @POST("/api/stat/add_active/")
    @FormUrlEncoded
    Call<ServerResponse> addActive(@Field("a") String appid, @Field("s") String sign, @Field("t")int time, @Field("d") String json);

    @POST("/api/stat/add_crash/")
    @FormUrlEncoded
    Call<ServerResponse> addCrash(@Field("a") String appid, @Field("s") String sign, @Field("t")int time, @Field("d") String json);

    @POST("/api/stat/add_open/")
    @FormUrlEncoded
    Call<ServerResponse> addOpen(@Field("a") String appid, @Field("s") String sign, @Field("t")int time, @Field("d") String json);

    @POST("/api/stat/add_role/")
    @FormUrlEncoded
    Call<ServerResponse> addRole(@Field("a") String appid, @Field("s") String sign, @Field("t")int time, @Field("d") String json);


    /**
     * The nav list is the one call here whose data is a BannerList.
     */
    @POST("/api/nav/get_nav_list/")
    @FormUrlEncoded
    Call<ServerResponse<BannerList >> getNavList(@Field("a") String appid, @Field("s") String sign, @Field("t")int time, @Field("d") String json);

    /**
     * The leading slash resolves the path from the root of the base URL's host.
     */
    @POST("/api/user/bind_mobile/")
    @FormUrlEncoded
    Call<ServerResponse> bindMobile(@Field("a") String appid, @Field("s") String sign, @Field("t")int time, @Field("d") String json);

}
