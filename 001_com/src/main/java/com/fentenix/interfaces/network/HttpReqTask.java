package com.fentenix.interfaces.network;

import android.os.Handler;
import android.os.Looper;

import com.fentenix.e.b.HttpRequester;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.interfaces.network.protocol.request.BegSessionRequest;
import com.fentenix.interfaces.network.protocol.request.ObtainCardPaymentReq;
import com.fentenix.interfaces.network.protocol.request.PayOrderReq;
import com.fentenix.interfaces.network.protocol.request.PayReportReq;
import com.fentenix.interfaces.network.protocol.request.QueryChargeListRequest;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.interfaces.paycode.PaySdkCode;
import com.fentenix.log.Logger2;
import com.fentenix.network.IHttpReqTaskListener;
import com.fentenix.utils.TaskManager;
import com.lorrelix.pay.sdk.publish.SdkConfig;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * 收银台网络请求: 请求报文以JSON POST到收银台服务(服务器设置 SdkConfig.BASE_URL 下的 fentenix/ 路径),
 * 应答在主线程回调 onPostExecute, 网络异常时回调 onError({"Code":-1,"Msg":...})
 */
public class HttpReqTask {

	private static final String TAG = HttpReqTask.class.getSimpleName();
	private static final Map<String, String> JSON_HEADER = Collections.singletonMap("Content-Type", "application/json; charset=utf-8");
	private static HttpReqTask instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized HttpReqTask getInstance() {
		if (instance == null) {
			instance = new HttpReqTask();
		}
		return instance;
	}

	public void begSession(BegSessionRequest request, IHttpReqTaskListener listener) {
		post("begsession", request, listener);
	}

	public void order(OrderBean orderBean, IHttpReqTaskListener listener) {
		post("order", new PayOrderReq(orderBean), listener);
	}

	public void queryPay(QueryReq request, IHttpReqTaskListener listener) {
		post("querypay", request, listener);
	}

	public void queryCharge(QueryReq request, IHttpReqTaskListener listener) {
		post("querycharge", request, listener);
	}

	public void queryChargeList(QueryChargeListRequest request, IHttpReqTaskListener listener) {
		post("chargelist", request, listener);
	}

	public void updatePayCardInfo(ObtainCardPaymentReq request, IHttpReqTaskListener listener) {
		post("paycards", request, listener);
	}

	public void updateChargeCardInfo(ObtainCardPaymentReq request, IHttpReqTaskListener listener) {
		post("chargecards", request, listener);
	}

	/**
	 * 上报支付插件返回的结果, 不关心应答
	 */
	public void payReport(OrderBean orderBean, String data) {
		post("payreport", new PayReportReq(orderBean.getPayTypeKey(), orderBean, data), null);
	}

	public void post(final String path, final Request request, final IHttpReqTaskListener listener) {
		final JSONObject body = request.toJson();
		if (listener != null) {
			listener.onPreExecute();
		}
		TaskManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				JSONObject result;
				boolean ok;
				try {
					String text = HttpRequester.getInstance().requestBody(SdkConfig.BASE_URL + "fentenix/" + path, "POST",
							body.toString().getBytes("UTF-8"), false, JSON_HEADER, 15000, 30000, null);
					if (text == null) {
						throw new IOException("no answer from " + path);
					}
					result = new JSONObject(text);
					ok = true;
				} catch (Exception e) {
					Logger2.error(TAG, path, e.toString());
					result = new JSONObject();
					try {
						result.put("Code", PaySdkCode.RET_CODE_NETWORK_EXCEPTION);
						result.put("Msg", String.valueOf(e.getMessage()));
					} catch (Exception ignored) {
					}
					ok = false;
				}
				final JSONObject answer = result;
				final boolean success = ok;
				if (listener != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (success) {
								listener.onPostExecute(answer);
							} else {
								listener.onError(answer);
							}
						}
					});
				}
			}
		});
	}
}
