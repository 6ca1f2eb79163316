/*
 * Signs and sends the SDK's backend requests, and keeps a cached server clock that it shares with
 * buddy instances. Each request method fills a request model and hands it to signRequest for its
 * JSON and MD5 signature. It then calls the matching ApiService method on primaryApi. Most methods
 * return the unsent Call, while reportTraceLogs and fetchUnixTime enqueue their own.
 * requestServerTime goes to the network only while no time is cached and afterwards extrapolates
 * from the local clock.
 */
package com.lorrelix.pay.sdk.publish.api;

import com.lorrelix.pay.sdk.publish.SdkConfig;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppConfigRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.AppConfigReqMsg;
import com.lorrelix.pay.sdk.publish.api.model.BigTimeRsp;
import com.lorrelix.pay.sdk.publish.api.model.GetUnixTimeRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ListBean;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateReqMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderWaitReqMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderWaitRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.PayWayInfoReqMsg;
import com.lorrelix.pay.sdk.publish.api.model.PayWayInfoRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.SysTracelogReqMsg;
import com.lorrelix.pay.sdk.publish.api.model.SysTracelogRspMsg;
import com.lorrelix.pay.sdk.publish.inner.bean.TraceJson;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkProcessorManager;
import com.lorrelix.pay.sdk.publish.model.NavItem;
import com.lorrelix.pay.sdk.publish.util.AppUtil;
import com.lorrelix.pay.sdk.publish.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseApi<T> {
    private ApiService primaryApi;
    /**
     * Null until a request with fromBeginningTime set fails, after which it holds the old
     * primaryApi. While it is null, swapServices does nothing.
     */
    private ApiService backupApi;
    T service;
    T api; // 旧版(211)调用方使用的名字，与 service 同一对象
    private Class<T> serviceClass;

    private String baseUrl;
    protected String appId;
    private String appKey;

    private int versionCode = 0;
    private String packageName = "";

    /**
     * Server Unix seconds from the last good getUnixTime reply; 0 means unsynced and sends
     * requestServerTime to the network.
     */
    private int serverTime = 0;
    private long syncedAt = 0; // 本地同步时时间

    /**
     * primaryApi serves the SDK endpoints on SdkConfig.BASE_URL, while service, aliased as api, is
     * the caller's interface on baseUrl.
     */
    BaseApi(String appId, String appKey, Class<T> service, String baseUrl) {
        synchronized (this) {
            this.appId = appId;
            this.appKey = appKey;
            this.primaryApi = new ServiceFactory<ApiService>().createService(ApiService.class, SdkConfig.BASE_URL);
            this.service = new ServiceFactory<T>().createService(service, baseUrl);
            this.api = this.service;
            this.serviceClass = service;
            this.baseUrl = baseUrl;
        }
    }


    /**
     * Shares the buddy's credentials, app info and cached clock, so the new instance can answer
     * time requests without a network call.
     */
    BaseApi(BaseApi buddy, Class<T> service, String baseUrl) {
        this(buddy.appId, buddy.appKey, service, baseUrl);
        copyStateFrom(buddy);
    }

    BaseApi(String appId, String appKey, Class<T> service) {
        this(appId, appKey, service, SdkConfig.BASE_URL);
    }

    BaseApi(BaseApi buddy, Class<T> service) {
        this(buddy, service, SdkConfig.BASE_URL);
    }

    class SignedRequest {
        public String json;
        protected String sign;
    }

    /**
     * Hashes the payload JSON, then the app key, then the time in decimal; for example, time 12345
     * hashes json + appKey + "12345". The caller must send that same time as t. Default Gson
     * settings leave null fields out of the JSON.
     */
    protected BaseApi<T>.SignedRequest signRequest(int time, Object data) {
        SignedRequest req = new SignedRequest();
        req.json = new Gson().toJson(data);
        String postDataParam = req.json + appKey + String.valueOf(time);
        req.sign = CommonUtil.md5(postDataParam);
        Logger.debug("sign data '%s' get sign ->'%s'", postDataParam, req.sign);
        return req;
    }

    protected BaseApi<T>.SignedRequest buildSignedRequest(int time, Object data) {
        return signRequest(time, data);
    }

    public void fetchServerTime(TimeCallback callback) {
        requestServerTime(false, callback);
    }

    public void requestUnixTime(TimeListener listener) {
        requestServerTime(false, listener);
    }

    /**
     * The flag is forwarded as fromBeginningTime, which switches hosts; it does not change the
     * returned time.
     */
    public void requestUnixTimeWithRetry(boolean useBackupHost, TimeListener listener) {
        requestServerTime(useBackupHost, listener);
    }


    /**
     * Exchanges the primary and backup hosts, and does nothing until a backup exists.
     */
    private void swapServices() {
        if (backupApi != null) {
            ApiService tmp = backupApi;
            backupApi = primaryApi;
            primaryApi = tmp;
        }
    }

    /**
     * The host swap runs before the null-listener check, so a null listener with the flag set
     * still swaps hosts without making any request.
     */
    public void requestServerTime(boolean fromBeginningTime, final TimeListener listener) {
        if (fromBeginningTime) {
            swapServices();
        }

        if (listener == null) {
            return;
        }
        // reuse the last synced server time, advanced by the locally elapsed seconds
        if (serverTime != 0) {
            // Example: serverTime 5000, synced at local second 100 and read at local second 160,
            // gives 5060.
            listener.onTimeResult(true, (int) (serverTime + System.currentTimeMillis() / 1000 - syncedAt));
            return;
        }
        primaryApi.getUnixTime().enqueue(new Callback<GetUnixTimeRspMsg>() {
            @Override
            public void onFailure(Call<GetUnixTimeRspMsg> call, Throwable t) {
                // With the flag set, a failure rebuilds or swaps the host and retries once with
                // the flag cleared, so the retry cannot come back to this branch.
                if (fromBeginningTime) {
                    if (backupApi == null) {
                        // On the first such failure the failing proxy becomes the backup, and new
                        // proxies replace primaryApi, service and api.
                        backupApi = primaryApi;
                        primaryApi = new ServiceFactory<ApiService>().createService(ApiService.class, SdkConfig.BASE_URL);
                        service = new ServiceFactory<T>().createService(serviceClass, baseUrl);
                        api = service;
                    } else {
                        swapServices();
                    }
                    requestServerTime(false, listener);
                    return;
                }
                Logger.error("get time fail: %s, %s", t.getMessage(), "https://api.paysdk.example/");
                listener.onTimeResult(false, 0);
            }

            @Override
            public void onResponse(Call<GetUnixTimeRspMsg> call, Response<GetUnixTimeRspMsg> response) {
                // Any status other than 200, including other 2xx codes, counts as failure and
                // leaves the cache unsynced.
                if (response.code() != 200) {
                    Logger.error("get time fail: http %d,[%s]", response.code(), "https://api.paysdk.example/");
                    listener.onTimeResult(false, 0);
                    return;
                }
                GetUnixTimeRspMsg m = response.body();
                int timeStamp = m.ts;
                // Stores the time together with the local second it arrived, which the cached path
                // above extrapolates from.
                serverTime = timeStamp;
                syncedAt = System.currentTimeMillis() / 1000;
                listener.onTimeResult(true, timeStamp);
            }
        });
    }

    /**
     * realAmount is passed as null, so it is left out of the JSON; timeStamp signs the request,
     * while ts and sign are copied into the payload unchanged.
     */
    public Call<ServerResponse<OrderCreateRspMsg>> createOrder(int timeStamp, int amount, String subAppId, String appOrder, String goodsName, String userData, List<Integer> sdks, boolean forceCash, int payType, String uuid, int ts, String sign) {
        return createOrder(timeStamp, amount, null, subAppId, appOrder, goodsName, userData, sdks, forceCash, payType, uuid, ts, sign);
    }

    // 211 版：amount 为原价，realAmount 为折后价
    public Call<ServerResponse<OrderCreateRspMsg>> createOrder(int ts, int orderAmount, int realAmount, String appOrderId, String orderDesc,
                                                               String userData, List<Integer> sdks, boolean forceCash, int payType, String uuid) {
        // Here ts is the signing time; the payload gets a null subAppId, ts 0 and a null sign, and
        // orderDesc becomes the goods name.
        return createOrder(ts, orderAmount, realAmount, null, appOrderId, orderDesc, userData, sdks, forceCash, payType, uuid, 0, null);
    }

    /**
     * Shared by both public overloads. goodsId is always 0, and the payload's own ts and sign are
     * separate from the request signature made from timeStamp.
     */
    private Call<ServerResponse<OrderCreateRspMsg>> createOrder(int timeStamp, int amount, Integer realAmount, String subAppId, String appOrder, String goodsName, String userData, List<Integer> sdks, boolean forceCash, int payType, String uuid, int ts, String sign) {
        OrderCreateReqMsg msg = new OrderCreateReqMsg();
        msg.amount = amount;
        msg.realAmount = realAmount;
        msg.appOrder = appOrder;
        msg.uuid = uuid;
        msg.goodsName = goodsName;
        msg.goodsId = 0;
        msg.userData = userData;
        msg.sdks = sdks;
        msg.appid = appId;
        msg.payType = payType;
        msg.forceCash = forceCash;
        msg.subAppId = subAppId;
        msg.ts = ts;
        msg.sign = sign;
        SignedRequest req = signRequest(timeStamp, msg);
        return primaryApi.createOrder(appId, req.sign, timeStamp, req.json);
    }

    /**
     * requestTime signs the request and is sent as t, while timeStamp and sign are only payload
     * fields. The reply lists payment ways.
     */
    public Call<ServerResponse<ListBean<PayWayInfoRspMsg>>> fetchPayWayInfo(Context context, int requestTime, List<Integer> sdks, String subAppId, String uuid, int timeStamp, String sign, String appOrder, String goodsName, String userData, int amount) {
        PayWayInfoReqMsg msg = new PayWayInfoReqMsg(context);
        msg.addSdks(sdks);
        msg.setAppid(appId);
        msg.setSubAppId(subAppId);
        msg.setUuid(uuid);
        msg.setAmount(amount);
        msg.timeStamp = timeStamp;
        msg.setSign(sign);
        msg.setAppOrder(appOrder);
        msg.setGoodsName(goodsName);
        msg.setUserData(userData);
        SignedRequest req = signRequest(requestTime, msg);
        return primaryApi.createOrderV2(appId, req.sign, requestTime, req.json);
    }

    public Call<ServerResponse<ListBean<PayWayInfoRspMsg>>> getPayWayInfo(Context context, int ts, List<Integer> sdks, int amount) {
        // Short form that fills only the device UUID and amount; the other order fields are null
        // and the payload time is 0.
        return fetchPayWayInfo(context, ts, sdks, null, DeviceInfo.getDeviceUuid(context), 0, null, null, null, null, amount);
    }

    /**
     * Declares the SDKs that SdkProcessorManager supports. versionCode and packageName go as
     * unsigned form fields and stay 0 and empty unless initAppInfo or copyStateFrom ran first.
     */
    public Call<ServerResponse<AppConfigRspMsg>> fetchAppConfig(int timeStamp) {
        AppConfigReqMsg msg = new AppConfigReqMsg();
        msg.appid = appId;
        msg.sdks = SdkProcessorManager.getInstance().getSupportSdk();
        msg.buildTime = "2019-04-03 11:38:45";
        SignedRequest req = signRequest(timeStamp, msg);
        return primaryApi.fetchAppConfig(appId, req.sign, timeStamp, versionCode, packageName, req.json);
    }

    public Call<ServerResponse<AppConfigRspMsg>> getAppConfig(int ts) {
        return fetchAppConfig(ts);
    }

    public Call<ServerResponse<OrderWaitRspMsg>> waitOrder(int timeStamp, String orderId, int timeout) {
        Logger.debug("begin wait order %s", orderId);
        OrderWaitReqMsg msg = new OrderWaitReqMsg();
        msg.orderId = orderId;
        msg.timeout = timeout;
        SignedRequest req = signRequest(timeStamp, msg);
        return primaryApi.waitOrder(appId, req.sign, timeStamp, req.json);
    }

    public Call<ServerResponse<OrderWaitRspMsg>> waitForOrder(int ts, String orderId, int timeout) {
        return waitOrder(ts, orderId, timeout);
    }

    /**
     * Enqueues the upload itself with device details attached; the outcome is only logged.
     */
    public void reportTraceLogs(final Context context, int timeStamp, List<TraceJson> traceJsonList) {
        Logger.debug("begin report tracelogs");
        SysTracelogReqMsg msg = new SysTracelogReqMsg();
        // logs stays an empty list; the entries travel in twoLogs as a JSON string nested inside
        // the signed JSON.
        msg.logs = new ArrayList<>();
        msg.twoLogs = AppUtil.toJson(traceJsonList, new TypeToken<List<TraceJson>>() {
        }.getType());
        msg.operator = DeviceInfo.getCarrier(context);
        msg.uuid = DeviceInfo.getDeviceUuid(context);
        msg.os = Build.VERSION.RELEASE;
        msg.network = DeviceInfo.getNetworkType(context);
        msg.phone = Build.MODEL;
        msg.sdkVersion = 311;
        msg.appid = appId;
        SignedRequest req = signRequest(timeStamp, msg);
        Call<ServerResponse<SysTracelogRspMsg>> call = primaryApi.reportTraceLogs(appId, req.sign, timeStamp, req.json);
        // ApiCallback passes an untyped Object to success, which casts it to the trace reply type.
        call.enqueue(new ApiCallback(context, "reportTraceLogs") {
            public void handleResponse(SysTracelogRspMsg resp) {
                Logger.debug("trace uploaded");
            }

            @Override
            public void success(Object resp) {
                handleResponse((SysTracelogRspMsg) resp);
            }
        });
    }

    /**
     * Signs a new UserReq constructed from the given one, not the caller's object.
     */
    public Call<ServerResponse<NoneRspMsg>> reportCrash(int timeStamp, UserReq userReq) {
        SignedRequest req = signRequest(timeStamp, new UserReq(userReq));
        return primaryApi.reportCrash(appId, req.sign, timeStamp, req.json);
    }

    public Call<ServerResponse<NavItem>> fetchNavList(int timeStamp, UserReq userReq) {
        SignedRequest req = signRequest(timeStamp, userReq);
        return primaryApi.fetchNavList(appId, req.sign, timeStamp, req.json);
    }

    /**
     * Sends no signature or time: params go straight out as form fields to a full address under
     * DATA_URL.
     */
    public Call<ServerResponse<NoneRspMsg>> reportEvent(Map<String, Object> params) {
        return primaryApi.postEvent(SdkConfig.DATA_URL + "event/junior_event_count/", params);
    }

    /**
     * A time source separate from requestServerTime; it never updates serverTime or syncedAt.
     */
    public void fetchUnixTime(final UnixTimeCallback callback) {
        Call<ServerResponse<BigTimeRsp>> call = primaryApi.fetchBigTime(SdkConfig.DATA_URL + "event/get_timestamp/", 0);
        call.enqueue(new Callback<ServerResponse<BigTimeRsp>>() {
            @Override
            public void onResponse(Call<ServerResponse<BigTimeRsp>> call, Response<ServerResponse<BigTimeRsp>> response) {
                if (callback != null) {
                    // Success needs a 2xx status, a body and a data object; anything else reports
                    // false with 0. A null callback makes both paths do nothing.
                    if (response != null && response.isSuccessful() && response.body() != null && response.body().data != null) {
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

    /**
     * Copies the app info and the clock cache; credentials arrive through the constructor, and
     * hosts are not shared.
     */
    private void copyStateFrom(BaseApi buddy) {
        if (buddy != null) {
            versionCode = buddy.versionCode;
            packageName = buddy.packageName;
            syncedAt = buddy.syncedAt;
            serverTime = buddy.serverTime;
        }
    }

    /**
     * Without a context, earlier values are kept and only gaps are filled: version 0 becomes 1,
     * and an empty package name gets a fixed default.
     */
    void initAppInfo(Context context) {
        if (context != null) {
            versionCode = AppUtil.getVersionCode(context);
            packageName = AppUtil.getPackageName(context);
        } else {
            if (versionCode == 0) {
                versionCode = 1;
            }
            if (TextUtils.isEmpty(packageName)) {
                packageName = "com.example.paysdk";
            }
        }

    }

    void initConfig(Context context) {
        initAppInfo(context);
    }

}
