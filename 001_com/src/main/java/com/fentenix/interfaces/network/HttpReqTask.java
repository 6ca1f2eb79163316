package com.fentenix.interfaces.network;

import android.os.Handler;
import android.os.Looper;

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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 收银台网络请求: 请求报文以JSON POST到收银台服务(服务器设置 SdkConfig.BASE_URL 下的 fentenix/ 路径),
 * 应答在主线程回调 onPostExecute, 网络异常时回调 onError({"Code":-1,"Msg":...})
 */
public class HttpReqTask {

	private static final String TAG = HttpReqTask.class.getSimpleName();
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
					result = new JSONObject(send(SdkConfig.BASE_URL + "fentenix/" + path, body.toString()));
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

	private static String send(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int len;
			while ((len = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, len);
			}
			in.close();
			return new String(buffer.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
