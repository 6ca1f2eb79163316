package com.lorrelix.pay.sdk.library.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

// 渠道名: 读取宿主 manifest 的 meta-data "BADAM_CHANNEL", 读不到时为空串
public class ChannelUtil {
    private static final String CHANNEL_KEY = "BADAM_CHANNEL";
    private static String channel;

    public static String getChannel(Context context) {
        if (channel == null && context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                channel = info.metaData == null ? "" : info.metaData.getString(CHANNEL_KEY, "");
            } catch (Exception e) {
                channel = "";
            }
        }
        return channel == null ? "" : channel;
    }
}
