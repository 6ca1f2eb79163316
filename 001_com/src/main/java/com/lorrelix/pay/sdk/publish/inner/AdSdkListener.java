/*
 * Keeps an ad window in step with the host app's lifecycle and with periodic broadcasts from
 * TimeService. onInit hands this receiver to TimeService, and onResume marks the app running,
 * stores the current context and starts that service. On each broadcast, onReceive fetches the ad
 * list and stores it in shared preferences. Then, if the app is running and an appId is set, it
 * shows the ad window over the stored Activity and picks a new random check time. onPause and
 * onDestroy clear the running flag and dismiss the window, and onPause also unregisters this
 * receiver.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorrelix.pay.sdk.library.ui.FragmentContainerActivity;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.api.AdApi;
import com.lorrelix.pay.sdk.publish.api.UnixTimeCallback;
import com.lorrelix.pay.sdk.publish.api.model.AdItemReq;
import com.lorrelix.pay.sdk.publish.api.model.AdItemRsp;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.util.CommonUtils;
import com.lorrelix.pay.sdk.publish.v2.AdWindowManager;
import com.lorrelix.pay.sdk.publish.v2.TimeService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdSdkListener extends BroadcastReceiver implements SdkLifecycleListener {

    /**
     * The key is fixed once, when the class initializes, from the appId held at that moment; a
     * later change to appId does not change the key.
     */
    static final String adListKey = "ad_list_key_" + PaySdkFacade.appId;
    private Context context;

    /**
     * Only onResume sets this flag and only onPause and onDestroy clear it; onReceive shows an ad
     * only while it is true.
     */
    private boolean running = false;
    /**
     * This is a wall-clock millisecond time, first set in onInit and then moved 5 to 10 seconds
     * ahead after each ad is shown.
     */
    private long nextCheckTime;
    @Override
    public void onInit(Context application) {
        if (isIgnoredContext(application)) {
            return;
        }
        nextCheckTime = System.currentTimeMillis();
        // TimeService only gets the receiver here; the service itself starts in onResume.
        TimeService.setReceiver(this);
    }

    @Override
    public void onResume(Context context) {
        if (isIgnoredContext(context)) {
            return;
        }
        running = true;
        // This context is kept and later used by showAd, so it must be set before any broadcast
        // can show an ad.
        this.context = context;
        context.startService(new Intent(context, TimeService.class));
    }

    @Override
    public void onPause(Context context) {
        if (isIgnoredContext(context)) {
            return;
        }
        running = false;
        dismissAd();
        try {
            // Unregistering a receiver that is not registered with this context throws; the error
            // is only logged, with the context's class name to tell which screen it came from.
            context.unregisterReceiver(this);
        } catch (Exception ignored) {
            Logger.error(ignored);
            Logger.debug(context.getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroy(Context context) {
        if (isIgnoredContext(context)) {
            return;
        }
        running = false;
        dismissAd();
    }

    private void showAd() {
        if (isIgnoredContext(context)) {
            return;
        }
        // This uses the context stored by the last onResume, not the one passed to onReceive, and
        // shows nothing unless that context is an Activity.
        if (context instanceof Activity) {
            AdWindowManager.getInstance().show((Activity) context);
        }
    }

    private void dismissAd() {
        AdWindowManager.getInstance().dismissWindow(getClass().getSimpleName());
    }

    private void scheduleNextCheck() {
        // For example, a draw of 7000 puts the next check 7 seconds after now.
        nextCheckTime = System.currentTimeMillis() + CommonUtils.randomInt(5000, 10000);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.error("当前时间:" + currentTimeText()+", " + context.getClass().getSimpleName());

        // 刷新广告数据
        try {
            // The fetch runs before the running check, so the stored ad list is refreshed even
            // while the app is paused.
            fetchAdList(context);
        } catch (Exception e) {
            Logger.error(e);
        }

        if (!running) {
            return;
        }
        if (TextUtils.isEmpty(PaySdkFacade.appId)) {
            return;
        }
        long min = System.currentTimeMillis() / (60 * 1000);
        Logger.debug("当前分钟数:"+ min);
        showAd();
        scheduleNextCheck();
        Logger.debug("下次时间: "+ nextCheckTime/6000L);
    }

    private CharSequence currentTimeText() {
        return SimpleDateFormat.getTimeInstance().format(new Date(System.currentTimeMillis()));
    }

    /**
     * A null context, or any class whose simple name matches FragmentContainerActivity, is skipped
     * by every lifecycle callback and by showAd.
     */
    private boolean isIgnoredContext(Context ctx) {
        if (ctx == null) {
            return true;
        }
        String[] ignores = {
                FragmentContainerActivity.class.getSimpleName(),
        };
        for (String ignore : ignores) {
            if (TextUtils.equals(ignore, ctx.getClass().getSimpleName())) {
                return true;
            }
        }
        return false;
    }

    private void fetchAdList(final Context context) {
        AdApi.switchService().getTimestamp(new UnixTimeCallback() {
            @Override
            public void unixTime(boolean ok, int time) {
                if (ok) {
                    AdApi.switchService().getBannerAd(time,
                            new AdItemReq(context, PaySdkFacade.appId)
                    ).enqueue(new Callback<ServerResponse<AdItemRsp>>() {
                        @Override
                        public void onResponse(Call<ServerResponse<AdItemRsp>> call, Response<ServerResponse<AdItemRsp>> response) {
                            // A missing or unsuccessful response returns early, and failures are
                            // not handled, so the last saved list stays in place.
                            if (response == null || response.body() == null || !response.body().success()) {
                                return;
                            }
                            List adItems = ((AdItemRsp) response.body().data).list;
                            SharedPreferencesUtil.putListData(adListKey, adItems);
                        }

                        @Override
                        public void onFailure(Call<ServerResponse<AdItemRsp>> call, Throwable t) {

                        }
                    });

                }
            }
        });
    }

}
