package com.lorrelix.pay.sdk.library.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lorrelix.pay.sdk.publish.api.NetworkUtil;
import com.lorrelix.pay.sdk.publish.util.AppUtil;

// 设备信息: 设备编号 (AppUtil 保存的 uuid, context 为 null 时只取已保存的, 没有则为空) 与运营商
public class DeviceInfoUtil {
    public static String getDeviceId(Context context) {
        if (context == null) {
            String saved = SharedPreferencesUtil.getObject("badam_compat_uuid", String.class);
            return TextUtils.isEmpty(saved) ? "" : saved;
        }
        return AppUtil.getUuid(context);
    }

    public static String getOperator(Context context) {
        return NetworkUtil.getOperatorName(context);
    }
}
