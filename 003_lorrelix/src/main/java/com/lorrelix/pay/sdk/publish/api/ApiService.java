/*
 * Declares the Retrofit endpoints the payment SDK calls on its backend. Most are form-encoded
 * POSTs that carry the same four fields: a for the app id, s for the signature, t for the request
 * time and d for the JSON payload. BaseApi fills s and d from one signing step that uses the same
 * t. The time endpoint takes no fields, and the two methods with a Url parameter send to a full
 * address chosen at call time.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.publish.api.model.AppConfigRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.BigTimeRsp;
import com.lorrelix.pay.sdk.publish.api.model.GetUnixTimeRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ListBean;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderWaitRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.PayWayInfoRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.SysTracelogRspMsg;
import com.lorrelix.pay.sdk.publish.model.NavItem;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

interface ApiService {
    @POST("/api/order/create/")
    @FormUrlEncoded
    Call<ServerResponse<OrderCreateRspMsg>> createOrder(@Field("a") String appId, @Field("s") String sign, @Field("t") int ts, @Field("d") String data);

    @POST("/api/order/create_v2/")
    @FormUrlEncoded
    Call<ServerResponse<ListBean<PayWayInfoRspMsg>>> createOrderV2(@Field("a") String appId, @Field("s") String sign, @Field("t") int ts, @Field("d") String data);

    /**
     * Besides the signed four fields, v and p send the app version code and package name outside
     * the signed payload.
     */
    @POST("/api/app/config/")
    @FormUrlEncoded
    Call<ServerResponse<AppConfigRspMsg>> fetchAppConfig(@Field("a") String appId, @Field("s") String sign, @Field("t") int ts, @Field("v") int appVersion, @Field("p") String appPackage, @Field("d") String data);

    @POST("/api/order/wait/")
    @FormUrlEncoded
    Call<ServerResponse<OrderWaitRspMsg>> waitOrder(@Field("a") String appId, @Field("s") String sign, @Field("t") int ts, @Field("d") String data);

    /**
     * This GET's reply is not wrapped in ServerResponse; BaseApi reads its ts field as the server
     * clock.
     */
    @GET("/api/sys/ts/")
    Call<GetUnixTimeRspMsg> getUnixTime();

    @POST("/api/sys/tracelog/")
    @FormUrlEncoded
    Call<ServerResponse<SysTracelogRspMsg>> reportTraceLogs(@Field("a") String appId, @Field("s") String sign, @Field("t") int ts, @Field("d") String data);

    @POST("/api/stat/add_crash/")
    @FormUrlEncoded
    Call<ServerResponse<NoneRspMsg>> reportCrash(@Field("a") String appId, @Field("s") String sign, @Field("t") int ts, @Field("d") String data);

    @POST("/api/nav/get_nav_list/")
    @FormUrlEncoded
    Call<ServerResponse<NavItem>> fetchNavList(@Field("a") String appId, @Field("s") String sign, @Field("t") int ts, @Field("d") String data);

    /**
     * Url replaces the base address entirely, and params go out as form fields with no signature.
     */
    @POST
    @FormUrlEncoded
    Call<ServerResponse<NoneRspMsg>> postEvent(@Url String url, @FieldMap Map<String, Object> params);

    @POST
    @FormUrlEncoded
    Call<ServerResponse<BigTimeRsp>> fetchBigTime(@Url String url, @Field("a") int value);
}
