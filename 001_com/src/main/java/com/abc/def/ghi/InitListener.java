package com.abc.def.ghi;

// 初始化结果回调
public interface InitListener {
    void onInitResult(boolean success, int code, String msg);
}
