package com.lorrelix.pay.sdk.library.widget;

import android.content.Context;
import android.widget.Toast;

public class BadamToast {
    public static void show(Context context, String text, int duration) {
        if (context != null) {
            Toast.makeText(context, text, duration).show();
        }
    }
}
