/*
 * Builds signed requests to the payment server and returns Retrofit calls for each endpoint. Each
 * request method fills a request model and passes it to signRequest, which serializes it with Gson
 * and computes an MD5 hex signature over the JSON, the secret and the timestamp; the method then
 * sends app id, signature, timestamp and JSON as form fields through serviceApi. Timestamps come
 * from the caller, and syncTime fetches the server clock asynchronously through TimeSyncCallback,
 * so callers are expected to sync first and pass that value on. serviceApi and backupServiceApi
 * can be swapped to fail over, and appVersion and channel are filled by loadDeviceConfig or
 * copyConfig before getAppConfig sends them.
 */
package com.lorrelix.pay.sdk.publish.api;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.lorrelix.pay.sdk.publish.inner.bean.TraceJson;
import com.lorrelix.pay.sdk.publish.inner.sdkprocessor.SdkProcessorManager;
import com.lorrelix.pay.sdk.publish.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * base api service
 * @param <T> sub api generic
 */
public abstract class BaseApiService<T> {

    /**
     * Service instance used by every request method; switchService may swap it with
     * backupServiceApi, so calls go to whichever instance currently sits here.
     */
    private PayService serviceApi;
    /**
     * Alternate service instance; it stays null until the first transport failure of a backup time
     * sync, and switchService does nothing while it is null.
     */
    private PayService backupServiceApi;
    /**
     * Endpoint-specific Retrofit service built from the class given to the constructor; none of
     * the methods here send through it.
     */
    T api;
    /**
     * Key appended to the request JSON before hashing in signRequest; no request method sends it
     * as a form field.
     */
    String secret;
    /**
     * Sent as field 'v' by getAppConfig; it stays 0 until loadDeviceConfig or copyConfig sets it.
     */
    int appVersion;
    /**
     * Sent as field 'a' on every signed request, and also placed inside the signed JSON for create
     * order, pay way info and app config.
     */
    protected String appId;
    /**
     * Filled with the app package name by loadDeviceConfig; it is null until then and is sent as
     * field 'p' by getAppConfig.
     */
    String channel;

    /**
     * signed request envelop
     */
    class SignedRequest{
        /**
         * request inner json data
         */
        public String json;

        /**
         * signature of the request
         */
        protected String sign;
    }

    /**
     * type of time sync result notifier
     */
    public interface TimeSyncCallback{
        /**
         * Gets the server timestamp when success is true; on every failure path the timestamp
         * passed is 0.
         */
        void onTimeSynced(boolean success, int timestamp);
    }

    /**
     * use from sub class default constructor
     * @param appId app id, sent as field 'a' of the request
     * @param secret for make signature
     * @param endpoint for finally call the api
     */
     BaseApiService(String appId, String secret, Class<T> endpoint) {
        synchronized (this) {
            this.appId = appId;
            this.secret = secret;
            // Both services come from fresh factories; no backup service is built here, only later
            // when a backup time sync fails.
            serviceApi = (new RetrofitFactory<PayService>()).createService(PayService.class);
            api = (new RetrofitFactory<T>()).createService(endpoint);
        }
    }

    /**
     * 用于创建一个新api, 继承老api
     * @param old 老api
     * @param endpoint 新api
     */
    BaseApiService(BaseApiService old, Class<T> endpoint) {
        // Reuses the old instance's app id and secret, then copies its appVersion and channel so
        // getAppConfig on the new instance sends the same values without needing a Context.
        this(old.appId, old.secret, endpoint);
        copyConfig(old);
    }

    /**
     * sign the json of the data with the secret and the timestamp (MD5)
     * @param timestamp ts of request
     * @param data all data
     * @return signed envelop of the data
     */
    protected BaseApiService.SignedRequest signRequest(int timestamp, Object data) {
        SignedRequest ret = new SignedRequest();

        // The signature covers exactly this JSON string, and the same string is sent as field 'd',
        // so the hash and the sent data stay paired.
        ret.json = (new Gson()).toJson(data);

        // Hash input is json, then secret, then the timestamp in decimal; e.g. JSON {"x":1},
        // secret k and timestamp 100 give the input {"x":1}k100.
        StringBuilder sb = new StringBuilder();
        sb.append(ret.json);
        sb.append(secret);
        sb.append(String.valueOf(timestamp));

        final MessageDigest digestMsg;
        byte[] digest;
        byte[] raw = null;
        try {
            // Encoding as UTF-8 keeps the digest independent of the device's default charset, so
            // non-ASCII text such as goods names hashes the same on every device.
            raw = sb.toString().getBytes("UTF-8");
            digestMsg = MessageDigest.getInstance("MD5");
            digest = digestMsg.digest(raw);
        } catch (NoSuchAlgorithmException e) {
            // Both MD5 and UTF-8 are required on every Java platform, so these checked exceptions
            // are rethrown unchecked instead of being declared.
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        // Masking with 0xFF turns each signed byte into 0..255 (byte -1 becomes 255, printed as
        // 'ff'), and the zero prefix pads values below 0x10, e.g. 0x0A becomes '0a', so the
        // 16-byte digest always gives 32 lowercase hex characters.
        StringBuilder hexString = new StringBuilder(2 * digest.length);
        for (byte aDigest : digest) {
            if ((0xFF & aDigest) < 0x10) {
                hexString.append("0").append(Integer.toHexString((0xFF & aDigest)));
            } else {
                hexString.append(Integer.toHexString(0xFF & aDigest));
            }
        }
        ret.sign = hexString.toString();
        Logger.debug("sign data '%s' get sign ->'%s'", ret.json, ret.sign);
        return ret;
    }

    /**
     * sync time from server
     */
    public void syncTime(TimeSyncCallback observer){
        // Calls the overload without failover, so a transport failure is reported to the observer
        // as false with no retry.
        syncTime(false, observer);
    }

    /**
     * Swaps primary and backup; a second call restores the original order, and nothing happens
     * while no backup exists.
     */
    private void switchService() {
        if (backupServiceApi != null) {
            final PayService tmp = backupServiceApi;
            backupServiceApi = serviceApi;
            serviceApi = tmp;
        }
    }
    /**
     * sync time from server
     */
    public void syncTime(final boolean useBackup, final TimeSyncCallback observer){
        // Swapping before the call makes the backup, if one exists, serve this request, and the
        // swap persists for every later request.
        if (useBackup) {
            switchService();
        }

        // The request runs asynchronously, so the observer is called from Retrofit's callback
        // after this method has returned.
        Call<GetUnixTimeRspMsg> getTime = serviceApi.getServerTime();
        getTime.enqueue(new Callback<GetUnixTimeRspMsg>() {
            @Override
            public void onResponse(Call<GetUnixTimeRspMsg> call, Response<GetUnixTimeRspMsg> response) {
                // Any status other than 200 counts as failure; HTTP errors never trigger failover,
                // only transport failures in onFailure do.
                if (response.code() != 200) {
                    Logger.error("get time fail: http %d,[%s]", response.code(), "https://open.pay-service.example/");
                    if (observer != null) {
                        observer.onTimeSynced(false, 0);
                    }
                } else {
                    if (observer != null) {
                        // On 200 the body's ts field is passed on as the synced server time.
                        observer.onTimeSynced(true, response.body().ts);
                    }
                }
            }

            @Override
            public void onFailure(Call<GetUnixTimeRspMsg> call, Throwable e) {
                // With useBackup, the first transport failure keeps the current instance as backup
                // and builds a new primary, while later failures swap the two; either way it
                // retries once through the non-backup overload, whose own failure reports false.
                if (useBackup) {
                    if (backupServiceApi == null) {
                        backupServiceApi = serviceApi;
                        serviceApi = (new RetrofitFactory<PayService>()).createService(PayService.class);
                    } else {{
                        switchService();
                    }}
                    syncTime(observer);
                    return;
                }

                // Without backup, the error is logged and reported as failure with timestamp 0.
                Logger.error("get time fail: %s", e.getMessage() + "https://open.pay-service.example/");
                if (observer != null) {
                    observer.onTimeSynced(false, 0);
                }
            }
        });
    }

    /**
     * create a pay order on the server
     * @param timestamp for id the signature
     * @param amount amount to pay
     * @param appOrderId order id of the app
     * @param goodName describe the good want to buy
     * @param appData user data of the order
     * @param curSdks all sdks supported by the client
     * @param forceCash 是否必须使用现金支付
     * @param payType 支付类型
     * @param uuid 设备标识
     * @return created order info
     */
    public Call<ServerResponse<OrderCreateRspMsg>> createOrder(int timestamp, int amount
            , String appOrderId, String goodName, String appData, List<Integer> curSdks, boolean forceCash, int payType, String uuid) {

        OrderCreateReqMsg msg = new OrderCreateReqMsg();
        msg.amount = amount;
        msg.appOrder = appOrderId;
        msg.uuid = uuid;
        msg.goodsName = goodName;
        // goodsId is always sent as 0 and appid always comes from this instance, so callers cannot
        // set either one.
        msg.goodsId = 0;
        msg.userData = appData;
        msg.sdks = curSdks;
        msg.appid = appId;
        msg.payType = payType;
        msg.forceCash = forceCash;

        // The JSON is serialized inside signRequest, so any field set on msg after this point
        // would not reach the server.
        SignedRequest signedMsg = signRequest(timestamp, msg);

        return serviceApi.createOrder(msg.appid, signedMsg.sign, timestamp, signedMsg.json);
    }

    /**
     * 获取支付方式信息
     */
    public Call<ServerResponse<ListBean<PayWayInfoRspMsg>>> getPayWayInfo(Context context, int timestamp, List<Integer> sdks, int amount) {
        // Besides the SDK list and amount, the request carries this instance's app id and the
        // device UUID derived by DeviceInfoUtils.
        PayWayInfoReqMsg msg = new PayWayInfoReqMsg(context);
        msg.addSdks(sdks);
        msg.setAppid(appId);
        msg.setUuid(DeviceInfoUtils.getDeviceUuid(context));
        msg.setAmount(amount);

        Logger.debug("api/order/create_v2/");
        // Sent to the create_v2 path through payWayInfo, as the debug line records.
        SignedRequest signedReq = signRequest(timestamp, msg);
        return serviceApi.payWayInfo(appId, signedReq.sign, timestamp, signedReq.json);
    }

    /**
     * 获取平台静态配置信息
     */
    public Call<ServerResponse<AppConfigRspMsg>> getAppConfig(int timestamp) {
        Logger.debug("getting app %s config", appId);
        AppConfigReqMsg msg = new AppConfigReqMsg();
        msg.appid = appId;

        // The SDK list comes from SdkProcessorManager rather than a parameter, so it reflects
        // whatever that manager reports at call time.
        msg.sdks = SdkProcessorManager.getInstance().getSupportSdk();
        SignedRequest signedMsg = signRequest(timestamp, msg);

        // appVersion and channel travel as separate fields 'v' and 'p' outside the signed JSON;
        // they are 0 and null unless loadDeviceConfig or the copying constructor ran first.
        return serviceApi.appConfig(msg.appid, signedMsg.sign, timestamp, appVersion, channel, signedMsg.json);
    }

    /**
     * wait for order paid
     * @param timestamp now timestamp(from SyncTime)
     * @param orderId order id(from CreateOrder)
     * @param timout how long to wait
     * @return result of the wait
     */
    public Call<ServerResponse<OrderWaitRspMsg>> waitOrder(int timestamp, String orderId, int timout) {
        Logger.debug("begin wait order %s", orderId);

        // Only orderId and timeout are set here; the app id reaches the server as field 'a'.
        OrderWaitReqMsg msg = new OrderWaitReqMsg();
        msg.orderId = orderId;
        msg.timeout = timout;

        SignedRequest signedMsg = signRequest(timestamp, msg);

        return serviceApi.waitOrder(appId, signedMsg.sign, timestamp, signedMsg.json);
    }

    /**
     * report tracelog to server
     * @param timestamp now timestamp
     * @param traceLogJsons trace logs to report
     */
    public void reportTraceLogs(Context context, int timestamp, List<TraceJson> traceLogJsons) {
        Logger.debug("begin report tracelogs");

        SysTracelogReqMsg msg = new SysTracelogReqMsg();
        // logs is sent as an empty list while the entries travel serialized as a JSON string in
        // twoLogs, so the signed JSON nests a second JSON document.
        msg.logs = new ArrayList<>();
        msg.twoLogs = AppUtils.toJson(traceLogJsons, new TypeToken<List<TraceJson>>(){}.getType());
        // Operator, UUID and network type are read from the Context at call time, so each report
        // reflects the device state at that moment.
        msg.operator = DeviceInfoUtils.getOperatorType(context);
        msg.uuid = DeviceInfoUtils.getDeviceUuid(context);
        msg.os = Build.VERSION.RELEASE;
        msg.network = DeviceInfoUtils.getNetworkType(context);
        msg.phone = Build.MODEL;
        msg.sdkVersion = 202;

        SignedRequest signedMsg = signRequest(timestamp, msg);

        Call<ServerResponse<SysTracelogRspMsg>> wait = serviceApi.reportTraceLog(appId, signedMsg.sign, timestamp, signedMsg.json);

        // Fire-and-forget: the outcome is only logged and nothing reaches the caller.
        wait.enqueue(new Callback<ServerResponse<SysTracelogRspMsg>>() {
            @Override
            public void onResponse(Call<ServerResponse<SysTracelogRspMsg>> call, Response<ServerResponse<SysTracelogRspMsg>> response) {
                if (response.code() != 200) {
                    Logger.error("upload trace response http %d", response.code());
                } else {
                    // A 200 response can still fail at application level; result 0 is logged as
                    // success, and any other value is logged with the server's message.
                    if (response.body().result != 0) {
                        Logger.error("upload trace response result %d message %s", response.body().result, response.body().message);
                    } else {
                        Logger.debug("trace uploaded");
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerResponse<SysTracelogRspMsg>> call, Throwable t) {
                Logger.error("upload trace exeception: %s", t.getMessage());
            }
        });
    }

    /**
     * A null source leaves appVersion and channel unchanged.
     */
    private void copyConfig(BaseApiService old) {
        if (old == null) {
            return;
        }

        appVersion = old.appVersion;
        channel = old.channel;
    }

    /**
     * Must run before getAppConfig for the server to get a real version code and package name;
     * channel is set to the package name.
     */
    void loadDeviceConfig(Context context) {
        appVersion = AppUtils.getVersionCode(context);
        channel = AppUtils.getPackageName(context);
    }
}
