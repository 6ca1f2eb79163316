package com.lorrelix.pay.sdk.publish.inner;

/**
 * 用于通知调用层服务
 */
interface PayCallback {

  /**
   * 调用结束时回调
   *
   * @param orderId 订单号
   * @param result 结果
   * @param code 错误码
   * @param payWay 调用的支付方式
   * @param message 错误信息、附加信息
   */
  void onPayResult(String orderId, int result, int code, int payWay, String message);
}
