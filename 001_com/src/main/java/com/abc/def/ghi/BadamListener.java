package com.abc.def.ghi;

// 操作结果回调
public interface BadamListener {
    void onResult(boolean success, int code, String msg);
}
