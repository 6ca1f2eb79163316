/*
 * Pairs a language code with a text direction, starting as left-to-right with an empty code;
 * setRtl and setLtr switch the direction.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.text.TextUtils;

public class LangDirection {
    private boolean rtl = false;
    private String lang = "";

    public void setRtl() {
        this.rtl = true;
    }

    public void setLtr() {
        this.rtl = false;
    }

    public boolean isRtl() {
        return rtl;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public boolean isEmpty() {
        // Null, "" and exactly "zh" all count as empty, with the null case stopping before equals;
        // "zh-TW" or "en" is not empty.
        return TextUtils.isEmpty(lang) || lang.equals("zh");
    }

    @Override
    public String toString() {
        return "dir:" + (rtl ? "rtl" : "ltr") + ",lang:" + lang;
    }
}
