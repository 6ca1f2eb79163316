package com.brivirix.wa5.sdk.common;

/**
 * 支付参数校验失败
 */
public class ThirdException extends Exception {
	public ThirdException(String message) {
		super(message);
	}
}
