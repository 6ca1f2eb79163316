/*
 * Installs click listeners that disable a view after a click, so repeat taps are ignored until a
 * timer or the handler's done() re-enables it.
 */
package com.lorrelix.pay.sdk.library.nodoubleclick;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class DebounceClick {


    /**
     * The listener runs first, then the view is disabled and re-enabled after duration
     * milliseconds. With a null listener, clicks do nothing and the view stays enabled.
     */
    public static void onClick(View view, final long duration, final View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                    view.setEnabled(false);
                    coolDown(view, duration);
                }
            }
        });
    }

    public static void onClick(View view, View.OnClickListener listener){
        onClick(view, 300, listener);
    }

    /**
     * The view stays disabled until the callback calls done(); if the callback never calls it,
     * this class never re-enables the view.
     */
    public static void onClick(final View view, final Callback callback){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                callback.call(v, new ClickEvent() {
                    @Override
                    public void done() {
                        v.setEnabled(true);
                    }
                });
            }
        });
    }

    private static void runOnUiThread(Runnable runnable){
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Each call starts a new java.util.Timer whose task runs on a background thread, so
     * re-enabling is posted to the main looper, where views must be touched.
     */
    private static void coolDown(final View view, long duration) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                });
            }
        }, duration);
    }

}
