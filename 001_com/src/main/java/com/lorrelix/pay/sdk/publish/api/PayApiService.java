/*
 * Retrofit declaration of the payment backend's HTTP calls. Each POST sends a form-encoded body
 * whose single-letter fields carry the app id, a sign, an int timestamp and a data string.
 * getAppConfig adds a version and a platform. Replies are parsed into a ServerResponse that wraps
 * the typed payload.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.publish.api.model.AppConfigRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.GetUnixTimeRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ListBean;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderWaitRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.PayWayInfoRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.SysTracelogRspMsg;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 请求类型定义
 */
interface PayApiService {

    /**
     * The paths begin with a slash, so Retrofit resolves them against the host of the base URL and
     * drops any path that the base URL carries.
     */
    @POST("/api/app/config/")
    @FormUrlEncoded
    Call<ServerResponse<AppConfigRspMsg>> getAppConfig(@Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp,
                                                       @Field("v") int version, @Field("p") String platform, @Field("d") String data);

    @POST("/api/order/create/")
    @FormUrlEncoded
    Call<ServerResponse<OrderCreateRspMsg>> createOrder(@Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp, @Field("d") String data);

    /**
     * Unlike createOrder, the payload here is a ListBean of pay-way entries.
     */
    @POST("/api/order/create_v2/")
    @FormUrlEncoded
    Call<ServerResponse<ListBean<PayWayInfoRspMsg>>> createOrderV2(@Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp, @Field("d") String data);

    @POST("/api/order/wait/")
    @FormUrlEncoded
    Call<ServerResponse<OrderWaitRspMsg>> waitOrder(@Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp, @Field("d") String data);

    /**
     * A plain GET with no signing fields; its reply is parsed straight into GetUnixTimeRspMsg,
     * without a ServerResponse wrapper.
     */
    @GET("/api/sys/ts/")
    Call<GetUnixTimeRspMsg> getUnixTime();
    /**
     * 上传跟踪日志
     */
    @POST("/api/sys/tracelog/")
    @FormUrlEncoded
    Call<ServerResponse<SysTracelogRspMsg>> uploadTraceLog(@Field("a") String appId, @Field("s") String sign, @Field("t") int timestamp, @Field("d") String data);
}
