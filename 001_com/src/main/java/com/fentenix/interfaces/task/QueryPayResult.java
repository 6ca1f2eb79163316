/*
 * Polls the server for a payment result until it reaches a final state, showing a loading dialog
 * meanwhile. queryResult stores the ids, builds the request and a new listener, and sends the
 * first query through sendQuery. The listener's onPostExecute or onError either ends the query
 * through the callback or schedules a retry on the handler. Message 2 resends the stored request
 * after queryIntervalMillis; message 3 restarts the whole query after the user chooses to
 * continue. The finished flag and remainingRetries are shared between the listener and the
 * handler. Once finished is set, no further request is sent.
 */
package com.fentenix.interfaces.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.interfaces.callback.QueryResultCallback;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.interfaces.network.protocol.response.ErrorRsp;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.interfaces.paycode.PaySdkCode;
import com.fentenix.log.Logger2;
import com.fentenix.network.IHttpReqTaskListener;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.ui.widget.IpayCommonDialog;
import com.fentenix.utils.Analytics;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 查询交易结果
 *
 */
public class QueryPayResult {

	/**最大重试次数*/
	int maxRetries = 3;

	/**再次查询结果的时间间隔,单位为秒*/
	private int queryIntervalSeconds = 5;

	/**再次查询结果的时间间隔，单位为毫秒*/
	int queryIntervalMillis;

	/**
	 * Set only by dismissPD and never cleared here. A later resend or restart therefore reaches
	 * sendQuery but sends nothing.
	 */
	volatile boolean finished = false;

	/**剩余重试次数*/
	volatile int remainingRetries;

	Activity activity;

	private QueryReq queryReq;

	private IHttpReqTaskListener listener;

	private String orderId;
	private String transId;
	private QueryResultCallback callback;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2: {
                    sendQuery(queryReq, listener);
				}
				break;
				case 3: {
					queryResult(orderId, transId, callback);
				}
				break;
			}
		}

	};

	/**
	 * The interval is derived once here, so 5 seconds becomes 5000 ms. Changing
	 * queryIntervalSeconds afterwards does not change the delay.
	 */
	public QueryPayResult(Activity activity) {
		this.activity = activity;
		queryIntervalMillis = queryIntervalSeconds * 1000;
		remainingRetries = maxRetries;
	}

	/**
	 * 查询支付结果
	 * @param orderId
	 * @param transId
	 */
	public void queryResult(String orderId, String transId, QueryResultCallback callback) {
		Logger2.log("PayActivity", "queryPayResult() start query payResult");
		this.orderId = orderId;
		this.transId = transId;
		this.callback = callback;
		queryReq = new QueryReq(orderId, transId);

		initListener(callback);

		sendQuery(queryReq, listener);
	}

	/**
	 * Shows the loading dialog and replaces the listener field on every start, including restarts
	 * through message 3. Resends still queued read the field and use the new listener.
	 */
	private void initListener(final QueryResultCallback callback) {
		// show dialog
		String pdText = activity.getString(ResourceUtil.getStringId(activity, "ipay_query_pay_result"));
		IPayLoadingDialog.showDialog(activity, pdText);

		listener = new IHttpReqTaskListener() {

			@Override
			public void onPreExecute() {
				Logger2.log("QueryPayResult", "onPreExecute");
			}

			@Override
			public void onPostExecute(JSONObject rspJson) {

				QueryRsp queryRsp = (QueryRsp) Response.decodeJson(QueryRsp.class, rspJson);

				// result code from server
				int resultCode = -1;

				// If the response cannot be decoded, resultCode stays -1. That equals
				// RET_CODE_NETWORK_EXCEPTION, so the query is retried rather than failed.
				if(null != queryRsp) {
					resultCode = queryRsp.getmHeader().RetCode;
				}

				Logger2.logMessages("QueryPayResult", "QueryPayResult:", rspJson.toString());

				//success no matter what payResult is
				if(resultCode == PaySdkCode.PRICING_SUCCESS) {
					String payResult = queryRsp.getPayResult();
					if (PaySdkCode.PAY_RESULT_PAY_OK.equals(payResult)) {
						dismissPD();
						if(null != callback) {
							callback.onSuccess(queryRsp);
						}
					} else if (PaySdkCode.PAY_RESULT_PAY_ING.equals(payResult)
						|| PaySdkCode.PAY_RESULT_WAIT.equals(payResult)) {
						// PAY_ING and WAIT are not final, so they use a retry slot. Any other pay
						// result, including PAY_FAIL, PLAT_FAIL or null, ends through onFail.
						retryWithTips();
					} else {
						dismissPD();
						if(null != callback) {
							callback.onFail(queryRsp);
						}
					}
				} else if (resultCode == PaySdkCode.RET_CODE_UNCONNECTED
						|| resultCode == PaySdkCode.RET_CODE_NETWORK_EXCEPTION) {
					retryWithTips();
				} else {
					dismissPD();
					if(null != callback) {
						callback.onFail(queryRsp);
					}
				}

			}

			@Override
			public void onError(JSONObject errorJson) {

				ErrorRsp errorRsp = (ErrorRsp) Response.decodeJson(ErrorRsp.class, errorJson);
				String errMsg = "";
				if (null != errorRsp && !TextUtils.isEmpty(errorRsp.getErrorMsg())) {
					errMsg = errorRsp.getErrorMsg();
                }

				retryOrShowDialog(errMsg);

			}

			// Closing the dialog, setting finished and removing queued message-2 resends together
			// stop polling.
			@Override
			public void dismissPD() {
				IPayLoadingDialog.dismissDialog();
				finished = true;
				if(null != handler) {
					handler.removeMessages(2);
				}
			}

			private void retryWithTips() {
				retryOrShowDialog(activity.getString(ResourceUtil.getStringId(activity, "ipay_query_recharge_result_dialog_tips")));
			}

			// With the defaults, the first query plus three delayed retries run before the dialog
			// appears. remainingRetries goes 3 to 2 to 1 to 0 over the first three non-final
			// results, and the fourth result finds it at 0.
			private void retryOrShowDialog(String errMsg) {
				if (remainingRetries > 0) {
					remainingRetries--;
					if (null != handler) {
						handler.sendEmptyMessageDelayed(2, queryIntervalMillis);
					}
				} else {
					showContinueDialog(errMsg);
				}
			}

			// An empty message falls back to the generic tips string, as happens when onError
			// finds no error text.
			private void showContinueDialog(String netErrMsg) {
				if(TextUtils.isEmpty(netErrMsg)) {
					netErrMsg = activity.getString(ResourceUtil.getStringId(activity, "ipay_query_recharge_result_dialog_tips"));
				}
				IPayLoadingDialog.dismissDialog();
				String continueQuery = activity.getString(ResourceUtil.getStringId(activity,
						"ipay_continue_query"));
				String cancelQuery = activity.getString(ResourceUtil.getStringId(activity,
						"ipay_cancel_query"));

				new IpayCommonDialog.Builder(activity)
						.setMessageCenter(true)
						.setMessage(netErrMsg)
						.setPositiveButton(continueQuery, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HashMap<String, String> analyticsData = new HashMap<>();
								analyticsData.put("type","continue_callback");
								Analytics.trackEvent("search_callback",analyticsData);
								// Restores the full retry budget before the restart message, so
								// the restarted query again gets four attempts.
								remainingRetries = maxRetries;
								handler.sendEmptyMessage(3);
								dialog.dismiss();
								dialog.cancel();
							}
						})
						.setNegativeButton(cancelQuery, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Calling dismissPD before reporting the cancel sets finished and
								// drops queued resends, so no query goes out after the user
								// cancels.
								dismissPD();
								HashMap<String, String> analyticsData = new HashMap<>();
								analyticsData.put("type","cancel_callback");
								Analytics.trackEvent("search_callback",analyticsData);
								if (null != callback) {
									callback.onCancelQuery();
								}
								dialog.dismiss();
								dialog.cancel();
							}
						}).show();
			}

		};
	}

	/**
	 * Every query passes through here, so this check is the one gate that stops traffic once
	 * finished is set.
	 */
	private void sendQuery(QueryReq queryReq, IHttpReqTaskListener listener) {
		if (!finished) {
			HttpReqTask.getInstance().queryPay(queryReq, listener);
		}
	}
}
