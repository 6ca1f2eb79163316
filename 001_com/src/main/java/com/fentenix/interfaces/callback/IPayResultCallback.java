package com.fentenix.interfaces.callback;

/**
 * 支付结果回调: resultCode 0 成功(signvalue为签名后的结果), 2 取消, 3 失败, 其他为服务器返回码
 */
public interface IPayResultCallback {
	void onPayResult(int resultCode, String signvalue, String resultInfo);
}
