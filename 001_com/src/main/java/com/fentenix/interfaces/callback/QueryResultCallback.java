package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.protocol.response.QueryRsp;

/**
 * 订单结果查询回调
 */
public interface QueryResultCallback {
	void onSuccess(QueryRsp rsp);

	void onFail(QueryRsp rsp);

	void onCancelQuery();
}
