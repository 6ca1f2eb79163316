package com.lorrelix.pay.sdk.library;

import com.google.gson.annotations.SerializedName;

class PatchInfo {
    /**
     * 版本号
     */
    @SerializedName("ver")
    int version;
    /**
     * Jar 下载地址
     */
    @SerializedName("link")
    String link;
    /**
     * 随机因子 >= 1
     * 当前版本跟远程版本不一致，不能保证每次都更新，通过概率去控制更新
     */
    @SerializedName("factor")
    int factor;
    /**
     * 是否使用本地热更配置
     */
    @SerializedName("local")
    boolean local;
}
