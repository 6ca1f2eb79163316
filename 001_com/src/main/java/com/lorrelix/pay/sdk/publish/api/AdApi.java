/*
 * Wraps the ad and event endpoints of AdService behind a lazily created singleton that takes its
 * app id, key, version code and package name from PayApi's instance. Splash and banner requests
 * are turned into JSON and signed with the shared key and the timestamp. They are then posted as
 * form fields. The event counter and timestamp calls go instead to absolute URLs built from
 * SdkConfig.DATA_URL. getTimestamp runs asynchronously and reduces each outcome to a success flag
 * plus a stamp for the callback.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.publish.SdkConfig;
import com.lorrelix.pay.sdk.publish.api.model.AdItemReq;
import com.lorrelix.pay.sdk.publish.api.model.AdItemRsp;
import com.lorrelix.pay.sdk.publish.api.model.BigTimeRsp;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.SplashReq;
import com.lorrelix.pay.sdk.publish.api.model.SplashRsp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdApi extends BaseApi<AdService> {

    /**
     * Created on the first switchService call and then reused; nothing here resets it.
     */
    private static AdApi instance;
    /**
     * Joined directly with paths like "event/get_timestamp/", so any separating slash must already
     * end this value.
     */
    private static final String BASE_URL = SdkConfig.DATA_URL;

    /**
     * The copying constructor takes appId and appKey from baseApi, then its version code and
     * package name; the Retrofit services are built anew for this instance.
     */
    private AdApi(BaseApi baseApi) {
        super(baseApi, AdService.class);
    }

    public static AdApi switchService() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * PayApi.switchService() must return an instance here, since the copying constructor reads its
     * fields before any null check.
     */
    private static void createInstance() {
        PayApi baseApi = PayApi.switchService();
        instance = new AdApi(baseApi);
    }

    /**
     * The same time value goes into both the signature and the t field, so the two must match.
     */
    public Call<ServerResponse<SplashRsp>> getSplashAd(int time, SplashReq adReq) {
        SignedRequest builder = buildSignedRequest(time, adReq);
        return api.fetchSplash(appId, builder.sign, time, builder.json);
    }

    public Call<ServerResponse<AdItemRsp>> getBannerAd(int time, AdItemReq adReq) {
        SignedRequest builder = buildSignedRequest(time, adReq);
        return api.fetchBanner(appId, builder.sign, time, builder.json);
    }

    /**
     * Posts each dataMap entry as its own form field, with no signature, to DATA_URL rather than
     * the Retrofit base URL.
     */
    public Call<ServerResponse<NoneRspMsg>> countJuniorEvents(Map<String, Object> dataMap) {
        return api.postEventCount(BASE_URL + "event/junior_event_count/", dataMap);
    }

    /**
     * Sends a constant 0 in field a. The result arrives on Retrofit's callback thread, and a null
     * callback just drops it.
     */
    public void getTimestamp(UnixTimeCallback callback) {
        api.fetchTimestamp(BASE_URL + "event/get_timestamp/", 0)
                .enqueue(new Callback<ServerResponse<BigTimeRsp>>() {
                    @Override
                    public void onResponse(Call<ServerResponse<BigTimeRsp>> call, Response<ServerResponse<BigTimeRsp>> response) {
                        if (callback != null) {
                            // Success needs an HTTP 2xx code, a parsed body and non-null data; any
                            // other case reports (false, 0).
                            if (response != null && response.isSuccessful()
                                    && response.body() != null && response.body().data != null) {
                                callback.unixTime(true, response.body().data.stamp);
                            } else {
                                callback.unixTime(false, 0);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ServerResponse<BigTimeRsp>> call, Throwable t) {
                        if (callback != null) {
                            callback.unixTime(false, 0);
                        }
                    }
                });
    }

}
