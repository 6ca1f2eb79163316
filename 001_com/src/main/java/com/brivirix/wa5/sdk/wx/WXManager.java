/*
 * Holds one payment's shared state for the wx classes: sendRequest stores the context, order and
 * callback, then starts PayUrlTask. PayUrlTask, UrlRequestListener and WeChatCheckTask read and
 * write these package-private fields and report back through queryOrder or reportError, which both
 * end in payCallback.Result.
 */
package com.brivirix.wa5.sdk.wx;

import android.content.Context;
import android.os.Handler;

import com.brivirix.wa5.sdk.IThirdCallback;
import com.brivirix.wa5.sdk.common.ThirdInfo;
import com.brivirix.wa5.sdk.common.utils.Md5SignUtils;
import com.brivirix.wa5.sdk.common.utils.NetUtil;
import com.brivirix.wa5.sdk.common.utils.SharedPerferUtil;

/**
 * @功能说明: 微信支付网络请求
 */

public class WXManager {

	private static WXManager instance=null;

	/**
	 * Written by UrlRequestListener and read back by PayUrlTask as its result.
	 */
	String responseBody;

	Context mContext;

	ActivityCallback payCallback;

	ThirdInfo payInfo;

	String payUrl=null;

	/**
	 * Overwritten from SharedPerferUtil before each URL is built, so the initial 1 lasts only
	 * until then.
	 */
	int retryCount=1;

	private Handler mHandler;

	public static WXManager getInstance() {
		synchronized (WXManager.class) {
			if (instance == null) {
				instance = new WXManager();
			}
		}
		return instance;
	}

	//微信支付
	public void sendRequest(Context context, ThirdInfo payInfo, ActivityCallback paCallback, IThirdCallback thirdCallback, Handler mHandler) {
		payCallback = paCallback;
		mContext = context;
		this.payInfo = payInfo;
		this.mHandler = mHandler;
		new PayUrlTask(this, context).execute();
	}

	//开启查询
	final void queryOrder(Context context, String isOpen) {
		// The query is signed over partner_id, app_id and out_trade_no only.
		String query_mark = Md5SignUtils.Third_MD5_Sign("partner_id=" + payInfo.getPartnerId() + "&app_id="
				+ payInfo.getAppId() + "&out_trade_no=" + payInfo.getCpparam(), payInfo.getSign());
		retryCount = SharedPerferUtil.getInstance().getTag(context);
		String basePath = NetUtil.getInstance().getURL(context, "query", retryCount);

		String query_url = basePath + "partner_id=" + payInfo.getPartnerId() + "&app_id=" + payInfo.getAppId()
				+ "&out_trade_no=" + payInfo.getCpparam() + "&sign=" + query_mark;

		payCallback.Result(query_url, false, isOpen);
	}

	//回调错误
	final void reportError(String code) {
		// Errors carry null data, unlike queryOrder, which passes the query URL.
		payCallback.Result(null, false, code);
	}

	//已知错误码原样返回，其余一律为1010
	final String mapStatus(String status) {
		// For example "1005" returns "1005", while "1001", "1011" or null return "1010".
		if ("1002".equals(status) || "1003".equals(status) || "1004".equals(status) || "1005".equals(status)
				|| "1006".equals(status) || "1007".equals(status) || "1008".equals(status) || "1009".equals(status)) {
			return status;
		}
		return "1010";
	}

}
