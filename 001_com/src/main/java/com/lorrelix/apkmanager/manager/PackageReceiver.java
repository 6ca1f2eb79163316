package com.lorrelix.apkmanager.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lorrelix.apkmanager.download.EventListener;

public class PackageReceiver extends BroadcastReceiver {
    private static final SparseArray<EventListener> receivers = new SparseArray<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        final String pkgName = data == null ? "" : data.getSchemeSpecificPart();
        final String action = intent.getAction();

        synchronized (receivers) {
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
