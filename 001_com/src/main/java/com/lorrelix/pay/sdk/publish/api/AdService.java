/*
 * Retrofit interface for the ad and event endpoints. Splash and banner post four form fields: app
 * id a, signature s, timestamp t and signed JSON d, all built by BaseApi.buildSignedRequest. The
 * other two methods take their whole address from the caller through @Url.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.publish.api.model.AdItemRsp;
import com.lorrelix.pay.sdk.publish.api.model.BigTimeRsp;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.SplashRsp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

interface AdService {

    /**
     * The leading slash makes the path absolute, so Retrofit keeps only the host of its base URL.
     */
    @POST("/api/ad/get_splash/")
    @FormUrlEncoded
    Call<ServerResponse<SplashRsp>> fetchSplash(@Field("a") String appid,
                                         @Field("s") String sign, @Field("t") int time,
                                         @Field("d") String json);
    @POST("/api/ad/get_banner/")
    @FormUrlEncoded
    Call<ServerResponse<AdItemRsp>> fetchBanner(@Field("a") String appid,
                                                 @Field("s") String sign, @Field("t") int time,
                                                 @Field("d") String json);

    @POST
    @FormUrlEncoded
    Call<ServerResponse<NoneRspMsg>> postEventCount(@Url String url, @FieldMap Map<String, Object> requestData);

    /**
     * Field a carries only the int passed in; AdApi passes 0.
     */
    @POST
    @FormUrlEncoded
    Call<ServerResponse<BigTimeRsp>> fetchTimestamp(@Url String absUrl, @Field("a") int a);
}
