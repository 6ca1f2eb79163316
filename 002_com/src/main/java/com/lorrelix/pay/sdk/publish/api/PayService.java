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
 * 远端提供的接口的JAVA封装
 */
interface PayService {

    /**
     * 创建订单
     * @param appid APPID
     * @param sign API的签名
     * @param time 请求时间
     * @param data 请求数据的JSON
     * @return 返回封装数据
     */
    @FormUrlEncoded
    @POST("/api/order/create/")
    Call<ServerResponse<OrderCreateRspMsg>> createOrder(@Field("a") String appid,
                                                          @Field("s") String sign,
                                                          @Field("t") int time,
                                                          @Field("d") String data);

    /**
     * Despite the create_v2 path, this returns payment-way info. It uses the same a/s/t/d fields,
     * with s signing d, t and the secret.
     */
    @FormUrlEncoded
    @POST("/api/order/create_v2/")
    Call<ServerResponse<ListBean<PayWayInfoRspMsg>>> payWayInfo(@Field("a") String appid,
                                                                @Field("s") String sign,
                                                                @Field("t") int time,
                                                                @Field("d") String data
    );

    /**
     * 获取应用的配置信息
     * @param appid APPID
     * @param sign API的签名
     * @param time 请求时间
     * @param appVersion 应用的VERSION CODE
     * @param channel 渠道参数
     * @param data 请求数据体
     * @return 具体配置信息
     */
    @FormUrlEncoded
    @POST("/api/app/config/")
    Call<ServerResponse<AppConfigRspMsg>> appConfig(@Field("a") String appid,
                                                      @Field("s") String sign,
                                                      @Field("t") int time,
                                                      @Field("v") int appVersion,
                                                      @Field("p") String channel,
                                                      @Field("d") String data);

    /**
     * 等待订单支付结果
     * @param appid APPID
     * @param sign API签名
     * @param time 请求时间
     * @param data 请求数据体
     * @return 返回结果
     */
    @FormUrlEncoded
    @POST("/api/order/wait/")
    Call<ServerResponse<OrderWaitRspMsg>> waitOrder(@Field("a") String appid,
                                                      @Field("s") String sign,
                                                      @Field("t") int time,
                                                      @Field("d") String data);

    /**
     * 获取服务器时间辅助请求数据
     * @return 平台当即系统时间
     */
    @GET("/api/sys/ts/")
    Call<GetUnixTimeRspMsg> getServerTime();

    /**
     * SDK操作轨迹上报到服务器
     * @param appid APPID
     * @param sign 签名
     * @param ts 当前时间
     * @param request 请求体数据
     * @return 返回状态错误码等数据即可
     */
    @FormUrlEncoded
    @POST("/api/sys/tracelog/")
    Call<ServerResponse<SysTracelogRspMsg>> reportTraceLog(@Field("a") String appid,
                                                                   @Field("s") String sign,
                                                                   @Field("t") int ts,
                                                                   @Field("d") String request);
}
