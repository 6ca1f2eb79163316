package com.abc.def.ghi;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class Utils {
    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int px2dp(View view, float px) {
        final float scale = view.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    public static void showToast(Context context, String msg) {
        if (context != null && msg != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    // 必填字段: 为 null 时以空串代替
    public static String required(String value, boolean notNull) {
        return value == null && notNull ? "" : value;
    }

    public static String subString(String value, int maxLength) {
        if (value == null || value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, maxLength);
    }
}
