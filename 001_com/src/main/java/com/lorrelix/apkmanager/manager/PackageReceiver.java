/*
 * Relays the system's package added, replaced and removed broadcasts to listeners held in a static
 * map keyed by integer id. register builds the filter and registers one receiver per application
 * context. onReceive takes the package name from the broadcast's data URI and calls every
 * listener: added goes to onStart, replaced to onFinish, and removed to onError. addListener,
 * removeListener and the dispatch loop all lock the same map.
 */
package com.lorrelix.apkmanager.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lorrelix.apkmanager.download.EventListener;

public class PackageReceiver extends BroadcastReceiver {
    /**
     * Keyed by an id the caller chooses; putting an id that already exists replaces its listener.
     */
    private static final SparseArray<EventListener> receivers = new SparseArray<>();
    private static Context registeredContext;

    /**
     * 安装/替换/卸载广播只能动态注册 (Android 8.0 起清单中的注册收不到), 每个应用上下文注册一次.
     */
    public static synchronized void register(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by reference. A later call from any component of the same app resolves to the
        // same application context and is skipped; a different context registers another receiver
        // and takes over this field.
        if (registeredContext != appContext) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a data URI of the form package:<name>, so the filter
            // matches them only with this scheme.
            filter.addDataScheme("package");
            appContext.registerReceiver(new PackageReceiver(), filter);
            registeredContext = appContext;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // For package:com.example.app the part after the scheme is com.example.app; with no data
        // the listeners get an empty string rather than null.
        final String pkgName = data == null ? "" : data.getSchemeSpecificPart();
        final String action = intent.getAction();

        synchronized (receivers) {
            // Walks the map by index from the last entry down, inside the lock, so no listener can
            // be added or removed mid-loop.
            for (int i = receivers.size() - 1; i >= 0; i--) {
                EventListener listener = receivers.get(receivers.keyAt(i));
                if (listener != null) {
                    if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
                        // 应用已安装
                        listener.onStart(pkgName);
                    } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED)) {
                        // 应用已替换
                        listener.onFinish(pkgName);
                    } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED)) {
                        // 应用已移除
                        listener.onError(pkgName);
                    }
                }
            }
        }
    }

    public static void addListener(int id, EventListener listener) {
        synchronized (receivers) {
            receivers.put(id, listener);
        }
    }

    public static void removeListener(int id) {
        synchronized (receivers) {
            receivers.remove(id);
        }
    }
}
