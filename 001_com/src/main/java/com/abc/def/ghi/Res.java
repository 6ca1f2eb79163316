package com.abc.def.ghi;

import android.content.Context;

import com.lorrelix.pay.sdk.library.common.InnerConsts;

// 按名字查资源编号 (Rm 中的名字), 找不到时返回 0; 字符串优先取当前语言的 _uy/_kk/_fa 版本, 布局在右到左语言下优先取 _rtl 版本
public class Res {
    private static Res instance;
    private final Context context;

    private Res(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Res getInstance(Context context) {
        if (instance == null) {
            instance = new Res(context);
        }
        return instance;
    }

    public void setLang(int lang) {
        InnerConsts.setLang(lang);
    }

    public int getString(String name) {
        String lang = InnerConsts.getLang();
        if (!"zh".equals(lang) && !"en".equals(lang)) {
            int id = find(name + "_" + lang, "string");
            if (id > 0) {
                return id;
            }
        }
        return find(name, "string");
    }

    public int getLayout(String name) {
        if (InnerConsts.isRtl() && !name.endsWith("_rtl")) {
            int id = find(name + "_rtl", "layout");
            if (id > 0) {
                return id;
            }
        }
        return find(name, "layout");
    }

    public int getId(String name) {
        return find(name, "id");
    }

    public int getDrawable(String name) {
        return find(name, "drawable");
    }

    public int getColor(String name) {
        return find(name, "color");
    }

    public int getDimen(String name) {
        return find(name, "dimen");
    }

    public int getMipmap(String name) {
        return find(name, "mipmap");
    }

    public int getStyle(String name) {
        return find(name, "style");
    }

    private int find(String name, String type) {
        if (name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
