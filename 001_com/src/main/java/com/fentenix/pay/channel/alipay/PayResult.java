package com.fentenix.pay.channel.alipay;

import java.util.Map;

/**
 * 支付宝SDK支付结果: resultStatus(9000 成功, 8000 处理中, 6001 取消, 6002 网络错误...)、result、memo
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
