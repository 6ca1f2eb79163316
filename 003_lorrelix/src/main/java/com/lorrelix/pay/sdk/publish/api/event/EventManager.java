/*
 * Queues analytics events in SharedPreferences and reports them in batches through
 * ApiClient.reportEvent. addEvent turns an EventItem into an EventMap stamped with server-adjusted
 * time, stores it unless an entry with the same seq exists, and then calls upload. upload reads
 * the whole stored list and obtains a timestamp, and uploadEvent sends every stored event in one
 * signed request. Only a successful response removes the sent events by seq, so a failed batch
 * stays for the next call. The flags isStore and isUpload and the value timeDiff are static and
 * shared by all instances.
 */
package com.lorrelix.pay.sdk.publish.api.event;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorrelix.pay.sdk.library.utils.DeviceInfoUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SaxUtils;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.api.AdApi;
import com.lorrelix.pay.sdk.publish.api.ApiClient;
import com.lorrelix.pay.sdk.publish.api.UnixTimeCallback;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;
import com.lorrelix.pay.sdk.publish.util.AppUtil;
import com.lorrelix.pay.sdk.publish.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventManager {

    /**
     * Set while the stored list is being rewritten. upload returns early while it is true, and
     * addToLocal stores nothing if it is already set.
     */
    private static boolean isStore = false;
    /**
     * True from the start of a batch until its response, its failure or a failed time fetch, so a
     * second upload in that window returns without sending.
     */
    private static boolean isUpload = false;
    /**
     * Local seconds minus server seconds, where Integer.MIN_VALUE means no server time has been
     * fetched yet. For example, local 1000 and server 990 give 10, so a later local time of 1060
     * is stamped 1050.
     */
    private static long timeDiff = Integer.MIN_VALUE;

    // 旧版(211)调用方: 以当前游戏的 appId/密钥上报, 项目名取事件名
    public void addEvent(AdApi api, EventItem item, EventName name, Context ctx) {
        addEvent(PaySdk.getAppId(), PaySdk.apiSecret, name.name(), item, ctx);
    }

    public void upload(AdApi api, Context ctx, boolean immediately, int timestamp) {
        // This overload always reports under the project name download_btn, with the current
        // game's app id and secret.
        upload(PaySdk.getAppId(), PaySdk.apiSecret, EventName.download_btn.name(), ctx, immediately, timestamp);
    }

    public void addEvent(String appKey, String apiSecret, String appProject, EventItem item,
                                Context ctx) {
        Context context = ctx.getApplicationContext();
        // Nothing is queued for a null item or for one with no values.
        if (item == null || item.isEmpty()) return;
        // Seconds since the epoch followed by the text of Math.round(1000000), i.e. 1000000, so
        // 1234 seconds gives "12341000000". This string is used only in the seq hash.
        final String timestamp = String.valueOf(System.currentTimeMillis() / 1000) +
                Math.round(1000000);
        // seq is the event name plus an MD5 of the app id, UUID, item text and that timestamp.
        // addToLocal and delete identify events by this value, so items with the same text in the
        // same second get the same seq and are stored once.
        final String seq = item.getName() + "_" +
                CommonUtil.md5(PaySdk.getAppId() + "_" + getUuid(context)
                        + "_" + item.toString() + "_" + timestamp);
        // Once timeDiff is known the stamp is computed locally. Otherwise server time is fetched
        // first, and timeDiff is set from it on success.
        if (timeDiff != Integer.MIN_VALUE) {
            // 算出本地时间和服务器相差的时间，然后得到本地时间等与服务器时间的时间戳
            int timestamp1 = (int)(System.currentTimeMillis() / 1000 - timeDiff);
            EventMap map = new EventMap();
            map.name = item.getName();
            map.stamp = timestamp1;
            map.seq = seq;
            map.events = item.getItems();
            addToLocal(map);
            upload(appKey, apiSecret, appProject, context, false, timestamp1);
        } else {
            ApiClient.swapServices().fetchUnixTime(new UnixTimeCallback() {
                @Override
                public void unixTime(boolean isSuccess, int unixTime) {
                    Logger.error("success:" + isSuccess + ", unix:" + unixTime);
                    int timestamp;
                    // If the fetch fails, the event is stamped with local time and upload receives
                    // 0, which makes upload try to fetch server time again before sending.
                    if (!isSuccess) {
                        timestamp = (int)(System.currentTimeMillis() / 1000);
                    } else {
                        timeDiff = System.currentTimeMillis() / 1000 - unixTime;
                        timestamp = unixTime;
                    }
                    EventMap map = new EventMap();
                    map.name = item.getName();
                    map.stamp = timestamp;
                    map.seq = seq;
                    map.events = item.getItems();
                    addToLocal(map);
                    EventManager.this.upload(appKey, apiSecret, appProject, context, false,
                            isSuccess ? timestamp : 0);
                }
            });
        }
    }

    /**
     * Appends map to the stored list unless an entry with the same seq exists. Records stamped 0
     * or less are never stored, and the call does nothing while isStore is set.
     */
    private static void addToLocal(EventMap map) {
        if (isStore) return;
        if (map.stamp <= 0) return;
        isStore = true;

        List<EventMap> data = SharedPreferencesUtil.getListData(EVENTS_KEY, EventMap.class);
        if (data == null) {
            data = new ArrayList<>();
        }
        boolean isExist = false;
        for (EventMap ev : data) {
            if (TextUtils.equals(ev.seq, map.seq)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            data.add(map);
            SharedPreferencesUtil.putData(EVENTS_KEY, data);
        }

        isStore = false;
    }

    public void upload(String appKey, String apiSecret, String appProject, Context baseCtx,
                              boolean immediately, final int timestamp) {
        // Nothing is sent while the list is being written, while another batch is in flight, or
        // when the stored list is null or empty.
        if (isStore || isUpload) return;
        if (baseCtx == null) return;
        final Context context = baseCtx.getApplicationContext();
        SharedPreferencesUtil.getInstance(context);
        final List<EventMap> data = SharedPreferencesUtil.getListData(EVENTS_KEY, EventMap.class);
        if (data == null || data.isEmpty()) return;
        int timestamp1;
        if (timeDiff != Integer.MIN_VALUE) {
            timestamp1 = (int)(System.currentTimeMillis() / 1000 - timeDiff);
        } else {
            timestamp1 = timestamp;
        }
        // isUpload is set before any asynchronous work, so calls made while server time is being
        // fetched also back off.
        isUpload = true;
        // A resolved timestamp of 0 means no usable server time yet, so it is fetched now. On
        // failure isUpload is cleared and the events stay stored.
        if (timestamp1 == 0) {
            ApiClient.swapServices().fetchUnixTime(new UnixTimeCallback() {
                @Override
                public void unixTime(boolean isSuccess, int unixTime) {
                    if (isSuccess) {
                        uploadEvent(appKey, apiSecret, appProject, context, unixTime, data);
                    } else {
                        isUpload = false;
                    }
                }
            });
        } else {
            uploadEvent(appKey, apiSecret, appProject, context, timestamp1, data);
        }
    }

    private void uploadEvent(String appKey, String apiSecret, String appProject,
                             Context ctx, final int timestamp, final List<EventMap> data) {
        Context context = ctx.getApplicationContext();
        Map<String, Object> parms = new HashMap<>();

        // Each event is serialized separately with Gson and joined into JSON array text such as
        // [{...},{...}], which is sent as the single events field.
        StringBuilder buf = new StringBuilder("[");
        boolean first = true;
        for (EventMap event : data) {
            if (!first) {
                buf.append(",");
            }
            first = false;
            buf.append(new Gson().toJson(event));
        }
        buf.append("]");
        // The sign is an MD5 of appkey=<key>&timestamp=<t>&appsecret=<secret>, using the same
        // timestamp that is sent in the timestamp field.
        parms.put("sign", eventSign(appKey, apiSecret, timestamp));
        parms.put("appkey", appKey);
        parms.put("project", appProject);
        parms.put("timestamp", timestamp);
        parms.put("build", "2019-04-03 11:38:45");
        parms.put("uuid", getUuid(context));
        parms.put("version", "311_0");
        parms.put("operator", DeviceInfoUtil.getOperator(context));
        parms.put("events", buf.toString());

        ApiClient.swapServices().reportEvent(parms).enqueue(new Callback<ServerResponse<NoneRspMsg>>() {
            @Override
            public void onResponse(Call<ServerResponse<NoneRspMsg>> call,
                                   Response<ServerResponse<NoneRspMsg>> response) {
                // Only a body reporting success deletes the batch. A null body, an error body or a
                // network failure just clears isUpload and leaves the events for a later upload.
                if (response != null && response.body() != null) {
                    if (response.body().success()) {
                        delete(data);
                    }
                }
                isUpload = false;
            }

            @Override
            public void onFailure(Call<ServerResponse<NoneRspMsg>> call, Throwable t) {
                isUpload = false;
            }
        });
    }

    private String getUuid(Context ctx) {
        return AppUtil.getUuid(ctx);
    }

    private String eventSign(String appKey, String apiSecret, int timestamp) {
        String str = "appkey=" + appKey +"&timestamp=" + timestamp +"&appsecret=" + apiSecret;
        return CommonUtil.md5(str);
    }

    /**
     * Removes from storage every event whose seq appears in the sent batch, so events added after
     * the batch was read keep their place. isStore is held meanwhile, so upload and addToLocal
     * back off.
     */
    private void delete(List<EventMap> data) {
        isStore = true;
        List<EventMap> oldData = SharedPreferencesUtil.getListData(EVENTS_KEY, EventMap.class);
        List<EventMap> newData = new ArrayList<>();
        for (EventMap item : oldData) {
            boolean isSave = true;
            for (EventMap map : data) {
                if (TextUtils.equals(map.seq, item.seq)) {
                    isSave = false;
                    break;
                }
            }
            if (isSave) {
                newData.add(item);
            }
        }
        // An empty remainder removes the key instead of writing an empty list.
        if (newData.isEmpty()) {
            SharedPreferencesUtil.delete(EVENTS_KEY, SaxUtils.SaxType.STRING);
        } else {
            SharedPreferencesUtil.putListData(EVENTS_KEY, newData);
        }
        isStore = false;
    }

    private static final String EVENTS_KEY = "events_items";
}
