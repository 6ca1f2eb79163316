package com.brivirix.wa5.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivirix.pay.sdk.qq.QQManager;
import com.brivirix.wa5.sdk.common.ThirdInfo;
import com.brivirix.wa5.sdk.common.http.IThirdHttpListener;
import com.brivirix.wa5.sdk.common.http.ThirdHttpManager;
import com.brivirix.wa5.sdk.common.manager.ThirdManager;
import com.brivirix.wa5.sdk.common.utils.HttpHeaderUtils;
import com.brivirix.wa5.sdk.wx.ActivityCallback;
import com.brivirix.wa5.sdk.wx.WXManager;
import com.brivirix.webpay.sdk.ali.AliManager;

/**
 * 支付页（透明）：按支付方式请求支付地址并唤起支付，用户返回后查询订单，把结果交给 IThirdCallback
 */
public class ThirdActivity extends Activity implements ActivityCallback {

	private IThirdCallback paCallback;
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && !done) { // 支付网页加载超时
				finishWith("1007");
			}
		}
	};
	private String queryUrl; // 唤起支付后的订单查询地址
	private boolean leftForPay;
	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThirdInfo info = (ThirdInfo) getIntent().getSerializableExtra("paInfo");
		ThirdManager.getInstance().setThirdCallback(this);
		String type = info.getPaType();
		if ("1000200010000000".equals(type)) {
			WXManager.getInstance().sendRequest(this, info, this, paCallback, handler);
		} else if ("1000200020000000".equals(type)) {
			AliManager.getInstance().pay(this, info, this, handler);
		} else if ("1000200100000000".equals(type)) {
			QQManager.getInstance().pay(this, info, this, handler);
		} else {
			Result(null, false, "1000");
		}
	}

	@Override
	public void setPaCallback(IThirdCallback callback) {
		paCallback = callback;
	}

	@Override
	public void Result(String data, boolean isNeedQuery, String result) {
		if (done) {
			return;
		}
		if (data == null || "wait".equals(data)) { // 错误码
			finishWith(result);
			return;
		}
		queryUrl = data; // 已唤起支付，等用户返回
	}

	@Override
	public void Succ() {
		finishWith(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		leftForPay = queryUrl != null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (leftForPay && !done) {
			leftForPay = false;
			queryOrder();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!done) { // 用户返回或页面被关闭，未得到支付结果
			finishWith("1001");
		}
	}

	// 查询订单：应答 "0" 为已支付，其余为错误码
	private void queryOrder() {
		final String url = queryUrl;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ThirdHttpManager.getAsync(url, HttpHeaderUtils.getHeadersByDefault(ThirdActivity.this), new IThirdHttpListener() {
					@Override
					public void onResponse(final Object response) {
						post("0".equals(response) ? null : (String) response);
					}

					@Override
					public void onError(Exception e) {
						post("1007");
					}
				});
			}
		}).start();
	}

	private void post(final String code) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!done) {
					finishWith(code);
				}
			}
		});
	}

	// code 为 null 表示支付成功
	private void finishWith(String code) {
		done = true;
		if (paCallback != null) {
			if (code == null) {
				paCallback.onSuccess();
			} else {
				paCallback.onFailed(code);
			}
		}
		finish();
	}
}
