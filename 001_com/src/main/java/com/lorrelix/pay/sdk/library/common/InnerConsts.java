/*
 * Process-wide mutable settings (app id, secret, area and language code), plus helpers that turn
 * the language code into a language tag and a text direction.
 */
package com.lorrelix.pay.sdk.library.common;

import android.content.Context;
import android.text.TextUtils;

import com.lorrelix.pay.sdk.library.channel.ChannelUtil;

public class InnerConsts {
    public static String APP_ID = "";
    public static String SECRET = "";
    public static int AREA = 1;
    public static int LANG = 1;

    /**
     * Returns the channel reported by ChannelUtil, or a fixed default name when that channel is
     * null or empty.
     */
    public static String getChannel(Context context) {
        String channel = ChannelUtil.getChannel(context);
        if (TextUtils.isEmpty(channel)) {
            channel = "Example.Inc";
        }
        return channel;
    }

    public static void setLang(int lang) {
        LANG = lang;
    }

    /**
     * For example, LANG 4 gives "kk"; any value outside 1 to 5 falls back to "zh", the same as 1.
     */
    public static String getLang() {
        switch (LANG) {
            case 1:
                return "zh";
            case 2:
                return "en";
            case 3:
                return "uy";
            case 4:
                return "kk";
            case 5:
                return "fa";
        }
        return "zh";
    }

    /**
     * Any value other than 3, 4 or 5, including unknown codes, is treated as left-to-right.
     */
    public static boolean isRtl() {
        switch (LANG) {
            case 3:
            case 4:
            case 5:
                return true;
        }
        return false;
    }
}
