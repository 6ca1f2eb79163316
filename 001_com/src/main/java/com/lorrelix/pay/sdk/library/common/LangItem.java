/*
 * Holds a language tag and a text direction flag, which default to an empty tag and left-to-right.
 */
package com.lorrelix.pay.sdk.library.common;

import android.text.TextUtils;

public class LangItem {
    private boolean rtl = false;
    private String lang = "";
    public void setRtl(){
        this.rtl = true;
    }

    public void setLtr(){
        this.rtl = false;
    }

    public boolean isRtl(){
        return this.rtl;
    }
    public void setLang(String lang){
        this.lang = lang;
    }
    public String getLang(){
        return this.lang;

    }

    /**
     * An item set to "zh" reports empty just like an unset item or a null tag.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(lang) || lang.equals("zh");
    }

    @Override
    public String toString(){
        return "dir:" + (this.rtl ? "rtl" : "ltr") + ",lang:" + this.lang;
    }
}
