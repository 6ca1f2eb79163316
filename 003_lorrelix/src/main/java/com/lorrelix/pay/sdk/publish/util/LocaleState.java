/*
 * Holds a text-direction flag and a language code, with a Chinese-language check and a short text
 * form.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.text.TextUtils;

public class LocaleState {
    private boolean ltr;
    private String language;

    public LocaleState() {
        ltr = false;
        language = "";
    }

    public void setRtl() {
        this.ltr = false;
    }

    public void resetDirection() {
        this.ltr = false;
    }

    public boolean isLtr() {
        return ltr;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isChinese() {
        // Null or empty counts as Chinese. Otherwise the match is exact, so "zh-CN" or "ZH" do not
        // count.
        return TextUtils.isEmpty(language) || language.equals("zh");
    }

    @Override
    public String toString() {
        // Produces text such as "dir:rtl,lang:zh".
        return "dir:" + (ltr ? "ltr" : "rtl") +
                ",lang:" + language;
    }
}
