package com.brivirix.wa5.sdk.common.event;

/**
 * 收银台事件：选择支付方式 / 关闭
 */
public interface IThirdEngineEvent {
	void pay(int payType);

	void close();
}
