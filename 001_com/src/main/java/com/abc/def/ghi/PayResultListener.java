package com.abc.def.ghi;

// 支付结果回调: result 0 成功, -1 失败, -2 取消
public interface PayResultListener {
    void onPayResult(String orderId, int result, int errorCode, String msg);
}
