/*
 * Background service that, on creation, registers a statically supplied BroadcastReceiver for
 * per-minute time-tick broadcasts. setReceiver must be called before the service is created.
 */
package com.lorrelix.pay.sdk.publish.v2;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class TimeService extends Service {
    private static BroadcastReceiver receiver = null;
    private IntentFilter intentFilter = new IntentFilter();

    public static void setReceiver(BroadcastReceiver r) {
        TimeService.receiver = r;
    }

    /**
     * ACTION_TIME_TICK is broadcast once per minute.
     */
    public TimeService() {
        //设置接收广播的类型
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerTimeReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 注册时间广播接收者
     */
    public void registerTimeReceiver() {
        // Without a receiver set, nothing is registered.
        if (receiver != null&&intentFilter != null) {
            registerReceiver(receiver, intentFilter);
        }
    }
}
