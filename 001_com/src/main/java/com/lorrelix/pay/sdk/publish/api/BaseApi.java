/*
 * Base for the signed API clients. It holds the app id and key, a primary and an optional backup
 * PayApiService, and the subclass's own service in api. It also keeps the version code and package
 * name sent with config requests. Each signed call turns its request object into JSON with Gson,
 * signs JSON + key + timestamp with MD5, and returns a call carrying id, signature, timestamp and
 * JSON. Subclasses are built from an existing instance so they share its credentials and config.
 * The unix-time request can swap between primary and backup services and try once more.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppConfigReqMsg;
import com.lorrelix.pay.sdk.publish.api.model.AppConfigRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.GetUnixTimeRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ListBean;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateReqMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderCreateRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderWaitReqMsg;
import com.lorrelix.pay.sdk.publish.api.model.OrderWaitRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.PayWayInfoReqMsg;
import com.lorrelix.pay.sdk.publish.api.model.PayWayInfoRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.api.model.SysTracelogReqMsg;
import com.lorrelix.pay.sdk.publish.api.model.SysTracelogRspMsg;
import com.lorrelix.pay.sdk.publish.util.AppUtils;
import com.lorrelix.pay.sdk.publish.util.CommonUtils;
import com.lorrelix.pay.sdk.publish.inner.bean.TraceJson;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkProcessorManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseApi<T> {

    /**
     * Holds the MD5 signature together with the exact JSON string it covers; both must be sent
     * unchanged for them to agree.
     */
    class SignedRequest {
        protected String sign;
        public String json;
    }

    /**
     * Retrofit proxy for the subclass's interface T, such as AdService or UserService.
     */
    T api;
    protected String appId;
    /**
     * Used only inside the signature input, never sent as a request field.
     */
    private String appKey;
    private PayApiService service;
    /**
     * Stays null until a retried time request fails. switchService then swaps it with service, so
     * which one is active depends on earlier failures. The copying constructor does not carry it
     * over.
     */
    private PayApiService backupService;
    /**
     * Start as 0 and empty until initConfig or copyConfig sets them; getAppConfig sends whatever
     * they hold.
     */
    private int appVersionCode = 0;
    private String packageName = "";

    /**
     * Builds a fresh PayApiService and a fresh T service through RetrofitFactory, leaving
     * backupService null.
     */
    BaseApi(String appId, String appKey, Class<T> service) {
        synchronized (this) {
            this.appId = appId;
            this.appKey = appKey;
            this.service = new RetrofitFactory<PayApiService>().createService(PayApiService.class);
            this.api = new RetrofitFactory<T>().createService(service);
        }
    }

    /**
     * baseApi must be non-null, because its fields are read here before copyConfig's null check
     * runs.
     */
    BaseApi(BaseApi baseApi, Class<T> service) {
        this(baseApi.appId, baseApi.appKey, service);
        copyConfig(baseApi);
    }


    /**
     * Example: JSON {"x":1}, key K and time 42 give md5 of {"x":1}K42. The JSON is kept as the
     * exact string that was signed, so sending it as-is keeps the signature valid.
     */
    protected SignedRequest buildSignedRequest(int time, Object payload) {
        SignedRequest builder = new SignedRequest();
        builder.json = new Gson().toJson(payload);
        String signData = builder.json + appKey + String.valueOf(time);
        builder.sign = CommonUtils.md5(signData);
        Logger.debug("sign data '%s' get sign ->'%s'", builder.json, builder.sign);
        return builder;
    }

    public interface TimeCallback {
        void onResult(boolean success, int unixTs);
    }

    /**
     * A single attempt on the current service, with no swap and no retry.
     */
    public void requestUnixTime(TimeCallback callback) {
        requestUnixTimeWithRetry(false, callback);
    }

    /**
     * Does nothing while no backup exists; the failure path below creates one instead.
     */
    private void switchService() {
        if (backupService != null) {
            PayApiService tmp = backupService;
            backupService = service;
            service = tmp;
        }
    }

    public void requestUnixTimeWithRetry(final boolean useBackupHost, final TimeCallback callback) {
        // The swap happens before sending, so the request goes to the other service when a backup
        // exists.
        if (useBackupHost) {
            switchService();
        }
        service.getUnixTime().enqueue(new Callback<GetUnixTimeRspMsg>() {

            @Override
            public void onFailure(Call<GetUnixTimeRspMsg> call, Throwable t) {
                // With retry on, the first failure moves the current service to backup and builds
                // a new primary, and later failures swap the two. One plain requestUnixTime then
                // follows, and it does not retry again.
                if (useBackupHost) {
                    if (backupService == null) {
                        backupService = service;
                        service = new RetrofitFactory<PayApiService>().createService(PayApiService.class);
                    } else {
                        switchService();
                    }
                    requestUnixTime(callback);
                } else {
                    // Without retry, a failure goes straight to the callback as (false, 0).
                    Logger.error("get time fail: %s, %s", t.getMessage(), "https://open2.pay-sdk.example/");
                    if (callback != null) {
                        callback.onResult(false, 0);
                    }
                }
            }

            @Override
            public void onResponse(Call<GetUnixTimeRspMsg> call, Response<GetUnixTimeRspMsg> response) {
                // Only exactly 200 counts as success, so any other 2xx code reports failure; the
                // body's ts is passed on.
                if (response.code() == 200) {
                    if (callback != null) callback.onResult(true, response.body().ts);
                } else {
                    Logger.error("get time fail: http %d,[%s]", response.code(), "https://open2.pay-sdk.example/");
                    if (callback != null) callback.onResult(false, 0);
                }
            }
        });
    }

    /**
     * Fills the order with goodsId 0, a fixed sdkVersion string and orderDesc as goodsName. It
     * signs the order with ts and returns an unsent call on the primary service, which the caller
     * must enqueue or execute.
     */
    public Call<ServerResponse<OrderCreateRspMsg>> createOrder(int ts, int orderAmount, int realAmount, String appOrderId, String orderDesc,
                                                               String userData, List<Integer> wxsdks, boolean force_cash, int payType, String uuid) {
        OrderCreateReqMsg orderCreateMsg = new OrderCreateReqMsg();
        orderCreateMsg.amount = orderAmount;
        orderCreateMsg.realAmount = realAmount;
        orderCreateMsg.appOrder = appOrderId;
        orderCreateMsg.uuid = uuid;
        orderCreateMsg.goodsName = orderDesc;
        orderCreateMsg.goodsId = 0;
        orderCreateMsg.userData = userData;
        orderCreateMsg.sdks = wxsdks;
        orderCreateMsg.appid = appId;
        orderCreateMsg.payType = payType;
        orderCreateMsg.forceCash = force_cash;
        orderCreateMsg.sdkVersion = "211.0";
        SignedRequest builder = buildSignedRequest(ts, orderCreateMsg);
        return service.createOrder(appId, builder.sign, ts, builder.json);
    }

    /**
     * Adds device uuid, operator name and subscriber id read through NetworkUtil with the context,
     * then posts through service.createOrderV2.
     */
    public Call<ServerResponse<ListBean<PayWayInfoRspMsg>>> getPayWayInfo(Context context, int ts, List<Integer> sdks, int amount) {
        PayWayInfoReqMsg reqMsg = new PayWayInfoReqMsg();
        reqMsg.sdks = sdks;
        reqMsg.appid = appId;
        reqMsg.uuid = NetworkUtil.getDeviceUuid(context);
        reqMsg.sdkVersion = "211.0";
        reqMsg.amount = amount;

        reqMsg.operator = NetworkUtil.getOperatorName(context);
        reqMsg.imsi = NetworkUtil.getSubscriberId2(context);

        Logger.debug("api/order/create_v2/");

        SignedRequest builder = buildSignedRequest(ts, reqMsg);
        return service.createOrderV2(appId, builder.sign, ts, builder.json);
    }

    /**
     * The sdk list comes from SdkProcessorManager. appVersionCode and packageName travel as
     * separate fields outside the signed JSON, so unless initConfig or copyConfig ran first they
     * go as 0 and empty.
     */
    public Call<ServerResponse<AppConfigRspMsg>> getAppConfig(int ts) {
        Logger.debug("getting app %s, %d,%d config", appId, 211, 0);

        AppConfigReqMsg appConfigReqMsg = new AppConfigReqMsg();
        appConfigReqMsg.appid = appId;
        appConfigReqMsg.sdks = SdkProcessorManager.getInstance().getSupportSdk();

        SignedRequest builder = buildSignedRequest(ts, appConfigReqMsg);

        return service.getAppConfig(appId, builder.sign, ts, appVersionCode, packageName, builder.json);
    }

    /**
     * retry is sent as the request's timeout field.
     */
    public Call<ServerResponse<OrderWaitRspMsg>> waitForOrder(int ts, String orderId, int retry) {
        Logger.debug("begin wait order %s", orderId);

        final OrderWaitReqMsg orderWaitMsg = new OrderWaitReqMsg();
        orderWaitMsg.orderId = orderId;
        orderWaitMsg.timeout = retry;
        SignedRequest builder = buildSignedRequest(ts, orderWaitMsg);
        return service.waitOrder(appId, builder.sign, ts, builder.json);
    }

    /**
     * Builds a report from the trace list plus device details, sends it asynchronously and only
     * logs the outcome; the caller gets nothing back. logs goes out as an empty list while twoLogs
     * carries the converted entries.
     */
    public void reportTraceLogs(final Context context, int ts, List<TraceJson> trace) {
        Logger.debug("begin report tracelogs");
        try {
            final SysTracelogReqMsg reqMsg = new SysTracelogReqMsg();
            reqMsg.logs = new ArrayList<>();
            reqMsg.twoLogs = AppUtils.toTraceJson(trace);
            reqMsg.operator = NetworkUtil.getOperatorName(context);
            reqMsg.uuid = NetworkUtil.getDeviceUuid(context);
            reqMsg.os = Build.VERSION.RELEASE;
            reqMsg.network = NetworkUtil.getNetworkType(context);
            reqMsg.phone = Build.MODEL;
            reqMsg.sdkVersion = 211;
            reqMsg.appid = appId;

            SignedRequest builder = buildSignedRequest(ts, reqMsg);

            service.uploadTraceLog(appId, builder.sign, ts, builder.json).enqueue(new Callback<ServerResponse<SysTracelogRspMsg>>() {
                @Override
                public void onResponse(Call<ServerResponse<SysTracelogRspMsg>> call, Response<ServerResponse<SysTracelogRspMsg>> response) {
                    // HTTP 200 with result 0 means uploaded, while a non-zero result logs the
                    // server's message.
                    if (response.code() == 200) {
                        if (response.body().result != 0) {
                            Logger.error("upload trace response result %d message %s", response.body().result, response.body().message);
                        } else {
                            Logger.debug("trace uploaded");
                        }
                    } else {
                        Logger.error("upload trace response http %d", response.code());
                    }
                }

                @Override
                public void onFailure(Call<ServerResponse<SysTracelogRspMsg>> call, Throwable t) {
                    Logger.error("upload trace exeception: %s", t.getMessage());
                }
            });

        } catch (IOException e) {
            // On IOException nothing is sent; the stack trace is printed and the caller is not
            // told.
            e.printStackTrace();
        }
    }

    /**
     * Copies only the version code and package name; a null source leaves the current values.
     */
    private void copyConfig(BaseApi other) {
        if (other != null) {
            this.appVersionCode = other.appVersionCode;
            this.packageName = other.packageName;
        }
    }

    /**
     * With a context, reads both values from the app. Without one, it fills placeholders only
     * where nothing is set yet, so values copied or read earlier stay.
     */
    void initConfig(Context context) {
        if (context != null) {
            this.appVersionCode = AppUtils.getVersionCode(context);
            this.packageName = AppUtils.getPackageName(context);
        } else {
            // defaults when no context is available
            if (appVersionCode == 0) {
                appVersionCode = 1;
            }
            if (TextUtils.isEmpty(packageName)) {
                packageName = "com.example.paysdk";
            }
        }
    }
}
