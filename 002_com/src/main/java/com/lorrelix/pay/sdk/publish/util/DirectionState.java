/*
 * Keeps a left-to-right flag, which starts false, and a language code, which starts empty.
 * isChinese treats an unset language, null or empty, the same as "zh".
 */
package com.lorrelix.pay.sdk.publish.util;

import android.text.TextUtils;

public class DirectionState {
    private boolean ltr = false;
    private String language = "";

    public void setRtl() {
        this.ltr = false;
    }

    public void resetDirection() {
        this.ltr = false;
    }

    public boolean isLtr() {
        return ltr;
    }

    public void setLanguage(String lang) {
        this.language = lang;
    }

    public String getLanguage() {
        return this.language;
    }

    public boolean isChinese() {
        return TextUtils.isEmpty(this.language) || this.language.equals("zh");
    }

    @Override
    public String toString() {
        // Prints, for example, "dir:rtl,lang:zh" while the flag is false.
        return "dir:" + (ltr ? "ltr" : "rtl") + ",lang:" + language;
    }
}
