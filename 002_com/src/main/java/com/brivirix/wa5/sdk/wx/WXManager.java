package com.brivirix.wa5.sdk.wx;

import android.content.Context;
import android.os.Handler;

import com.brivirix.wa5.sdk.IThirdCallback;
import com.brivirix.wa5.sdk.common.ThirdInfo;
import com.brivirix.wa5.sdk.common.utils.Md5SignUtils;
import com.brivirix.wa5.sdk.common.utils.NetUtil;
import com.brivirix.wa5.sdk.common.utils.SharedPerferUtil;

public class WXManager {

	private static WXManager instance = null;
	private Handler mHandler;

	public static WXManager getInstance() {
		synchronized (WXManager.class) {
			if (instance == null) {
				instance = new WXManager();
			}
		}
		return instance;
	}

	ThirdInfo payInfo;
	Context mContext;
	String requestUrl = null, httpResponse;
	int tag = 1;
	ActivityCallback callback;

	public void sendRequest(Context context, ThirdInfo info,
			ActivityCallback callback, IThirdCallback iThirdCallback,
			Handler mHandler) {

		this.callback = callback;
		this.mContext = context;
		this.payInfo = info;
		this.mHandler = mHandler;

		// 请求
		PayUrlFetchTask welfare = new PayUrlFetchTask(this, context);
		welfare.execute();

	}

	/*
	 * 查询订单
	 */
	final void queryOrder(Context context, String status) {
		StringBuffer buff = new StringBuffer();
		buff.append("partner_id=").append(payInfo.getPartnerId());
		buff.append("&app_id=").append(payInfo.getAppId());
		buff.append("&out_trade_no=").append(payInfo.getCpparam());

		String request = buff.toString();
		String sign = Md5SignUtils.Third_MD5_Sign(request, payInfo.getSign());

		tag = SharedPerferUtil.getInstance().getTag(context);

		String querUrl = NetUtil.getInstance().getURL(context, "query", tag);

		StringBuffer buffer = new StringBuffer();
		buffer.append(querUrl);
		buffer.append(buff.toString());
		buffer.append("&sign=").append(sign);

		String queryUrl = buffer.toString();

		callback.Result(queryUrl, false, status);

	}

	final void notifyError(String status) {
		callback.Result(null, false, status);

	}

	/*
	 * 已知错误码原样返回，其余一律为1010
	 */
	final String mapStatus(String status) {
		if ("1002".equals(status)) {
			return "1002";
		} else if ("1003".equals(status)) {
			return "1003";
		} else if ("1004".equals(status)) {
			return "1004";
		} else if ("1005".equals(status)) {
			return "1005";
		} else if ("1006".equals(status)) {
			return "1006";
		} else if ("1007".equals(status)) {
			return "1007";
		} else if ("1008".equals(status)) {
			return "1008";
		} else if ("1009".equals(status)) {
			return "1009";
		}
		return "1010";
	}

}
