/*
 * Declares the HTTP endpoints of the account, statistics and navigation services as a Retrofit
 * interface. Every method is a form-encoded POST with the same four fields: a for the app id, s
 * for the signature, t for an int timestamp and d for a JSON payload, so one way of building a
 * request serves all of them. The generic argument of ServerResponse names the payload type a
 * converter parses, while the methods with a raw ServerResponse declare none.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserRsp;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.model.NavList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Package-private, so only code in this package can name these endpoints.
 */
interface UserApi {

    /**
     * With FormUrlEncoded the four Field values go in the request body as a form such as
     * a=…&s=…&t=…&d=…, each value URL-encoded; Retrofit rejects such a method if it has no Field
     * parameter.
     */
    @FormUrlEncoded
    @POST("/api/user/find_password/")
    Call<ServerResponse> findPassword(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String json
    );

    /**
     * Each path begins with a slash, so Retrofit resolves it against the host of the base URL and
     * drops any path segment the base URL carries, such as a trailing /v1/.
     */
    @FormUrlEncoded
    @POST("/api/user/get_code/")
    Call<ServerResponse> requestCode(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String json
    );

    /**
     * Only this method types its payload as User.
     */
    @FormUrlEncoded
    @POST("/api/user/get_my_info/")
    Call<ServerResponse<User>> getMyInfo(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String json
    );

    /**
     * The login endpoints and register return ServerResponse<UserRsp>, whose payload carries the
     * openid, token, account and mobile that callers read.
     */
    @FormUrlEncoded
    @POST("/api/user/login/")
    Call<ServerResponse<UserRsp>> login(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String json
    );

    @FormUrlEncoded
    @POST("/api/user/login_by_code/")
    Call<ServerResponse<UserRsp>> loginByCode(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String json
    );

    @FormUrlEncoded
    @POST("/api/user/login_by_uuid/")
    Call<ServerResponse<UserRsp>> loginByUuid(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String json
    );

    @FormUrlEncoded
    @POST("/api/user/login_by_token/")
    Call<ServerResponse<UserRsp>> loginByToken(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String json
    );


    @FormUrlEncoded
    @POST("/api/user/register/")
    Call<ServerResponse<UserRsp>> register(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String json
    );

    @FormUrlEncoded
    @POST("/api/user/set_password/")
    Call<ServerResponse> setPassword(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String json);

    /**
     * The token check answers with a raw ServerResponse, so callers read only the fields common to
     * every response, such as result and message.
     */
    @FormUrlEncoded
    @POST("/api/user/check_token/")
    Call<ServerResponse> checkTokenRemote(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String json);

    /**
     * Statistics endpoints live under /api/stat/ and declare no payload type.
     */
    @FormUrlEncoded
    @POST("/api/stat/add_active/")
    Call<ServerResponse> addActiveStat(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String json);

    @FormUrlEncoded
    @POST("/api/stat/add_crash/")
    Call<ServerResponse> addCrashStat(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String json);

    @FormUrlEncoded
    @POST("/api/stat/add_open/")
    Call<ServerResponse> addOpenStat(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String json);

    @FormUrlEncoded
    @POST("/api/stat/add_role/")
    Call<ServerResponse> addRoleStat(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String json);

    /**
     * The only endpoint under /api/nav/; its payload is typed as NavList.
     */
    @FormUrlEncoded
    @POST("/api/nav/get_nav_list/")
    Call<ServerResponse<NavList>> getNavList(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String json
    );

    @FormUrlEncoded
    @POST("/api/user/bind_mobile/")
    Call<ServerResponse> bindMobile(
            @Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
            @Field("d") String json);

}
