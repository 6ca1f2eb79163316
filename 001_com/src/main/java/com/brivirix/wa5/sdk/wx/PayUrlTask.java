/*
 * Requests a payment URL for WXManager's current order and opens it. doInBackground signs the
 * order fields, stores the request URL in manager.payUrl and hands it to ThirdHttpManager with a
 * UrlRequestListener, which writes the reply or an error code into manager.responseBody; that
 * field is returned as the task result. onPostExecute closes the loading view and branches on the
 * reply: http, https and weixin URLs are opened with a VIEW intent and followed by
 * manager.queryOrder, while any other text is treated as an error code for manager.reportError.
 */
package com.brivirix.wa5.sdk.wx;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.brivirix.wa5.sdk.common.http.ThirdHttpManager;
import com.brivirix.wa5.sdk.common.manager.ThirdManager;
import com.brivirix.wa5.sdk.common.utils.HttpHeaderUtils;
import com.brivirix.wa5.sdk.common.utils.Md5SignUtils;
import com.brivirix.wa5.sdk.common.utils.NetUtil;
import com.brivirix.wa5.sdk.common.utils.SharedPerferUtil;

final class PayUrlTask extends AsyncTask {

	final WXManager manager;
	private final Context context;

	PayUrlTask(WXManager payTool, Context activity) {
		manager = payTool;
		context = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The signed string holds the same fields as the URL below, in the same order, without
		// sign; pay_way, wap_types, sdk_types and mobile_genre are fixed values.
		String new_mark = Md5SignUtils.Third_MD5_Sign("partner_id=" + manager.payInfo.getPartnerId() + "&app_id=" + manager.payInfo.getAppId() +
				"&pay_way=1&wap_types=1,5&sdk_types=&money=" + manager.payInfo.getMoney() +
				"&out_trade_no=" + manager.payInfo.getCpparam() + "&app_name=" + manager.payInfo.getAppName() + "&package_name=" + manager.payInfo.getPackageName() +
				"&mobile_genre=Android&qn=" + manager.payInfo.getQd() + "&subject=" + manager.payInfo.getPriciePointName()+"&return_url="+manager.payInfo.getReturn_url(), manager.payInfo.getSign());
		// Reloads the retry counter that UrlRequestListener last persisted, so the base URL is
		// chosen with the current value.
		manager.retryCount = SharedPerferUtil.getInstance().getTag(context);
		String basePath = NetUtil.getInstance().getURL(context, "reqeust", manager.retryCount);
		manager.payUrl = basePath + "partner_id=" + manager.payInfo.getPartnerId() + "&app_id=" + manager.payInfo.getAppId() + "&pay_way=1&wap_types=1,5&sdk_types=&money=" +
				manager.payInfo.getMoney() + "&out_trade_no=" + manager.payInfo.getCpparam() + "&app_name=" + manager.payInfo.getAppName() + "&package_name=" + manager.payInfo.getPackageName() + "&mobile_genre=Android&qn=" +
				manager.payInfo.getQd() + "&subject=" + manager.payInfo.getPriciePointName() + "&sign=" + new_mark+"&return_url="+manager.payInfo.getReturn_url();

		// UrlRequestListener stores the reply, or "1007" on error, in manager.responseBody, which
		// becomes this task's result.
		ThirdHttpManager.getAsync(manager.payUrl, HttpHeaderUtils.getHeadersByDefault(context), new UrlRequestListener(manager, context));
		return manager.responseBody;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String response = (String) result;
		super.onPostExecute(result);
		ThirdManager.getInstance().closeLoading();
		if (!TextUtils.isEmpty(response)) {
			final String payUrl = response;
			WXManager manager = this.manager;
			Context context = this.context;
			// A reply that is a URL is opened; anything else falls to the last branch and is read
			// as an error code.
			if ((payUrl.startsWith("https://")) | (payUrl.startsWith("http://"))) {
				// For heepay.jsp pages a WeChatCheckTask is also posted to run 3000 ms later.
				if (payUrl.contains("heepay.jsp?")) {
					try {
						Intent intents = new Intent();
						intents.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(payUrl);
						intents.setData(uri);
						context.startActivity(intents);
					} catch (ActivityNotFoundException e) {
						// Execution continues after this report, so the callback can receive both
						// 1011 and the query result below.
						manager.reportError("1011");
					}
					// new Handler() binds to the current thread's looper; onPostExecute runs on
					// the UI thread, so the check runs there too.
					Handler handler = new Handler();
					handler.postDelayed(new WeChatCheckTask(manager), 3000);
					manager.queryOrder(context, "YES");
				} else {
					try {
						Intent intents = new Intent();
						intents.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(payUrl);
						intents.setData(uri);
						context.startActivity(intents);
					} catch (ActivityNotFoundException e) {
						manager.reportError("1011");
					}
					manager.queryOrder(context, "YES");
				}
			} else if ((payUrl.startsWith("weixin://"))) {
				// Business links go straight to WeChat's custom-scheme entry activity in
				// com.tencent.mm, started in a new task.
				if (payUrl.startsWith("weixin://dl/business/?")) {
					try {
						Intent intents = new Intent();
						intents.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(payUrl);
						intents.setData(uri);
						intents.putExtra("package", "com.tencent.mm");
						intents.putExtra("scheme", "weixin");
						intents.setClassName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXCustomSchemeEntryActivity");
						// Starting an activity from a context that is not an Activity requires
						// FLAG_ACTIVITY_NEW_TASK.
						intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intents);
					} catch (ActivityNotFoundException e) {
						manager.reportError("1011");
					}
					// Unlike the other branches, this one passes manager.mContext and "OK" instead
					// of the task's context and "YES".
					manager.queryOrder(manager.mContext, "OK");
				} else if (payUrl.startsWith("weixin://wap/pay?")) {
					try {
						Intent intents = new Intent();
						intents.setAction("android.intent.action.VIEW");
						Uri uri = Uri.parse(payUrl);
						intents.setData(uri);
						context.startActivity(intents);
					} catch (ActivityNotFoundException e) {
						manager.reportError("1011");
					}
					manager.queryOrder(context, "YES");
				} else {
					try {
						Intent intents = new Intent();
						intents.setAction("android.intent.action.VIEW");
						Uri uri = Uri.parse(payUrl);
						intents.setData(uri);
						context.startActivity(intents);
					} catch (ActivityNotFoundException e) {
						manager.reportError("1011");
					}
					manager.queryOrder(context, "YES");
				}
			} else {
				// 服务端返回错误码，未知的按 1010 处理
				String error = payUrl;
				WXManager wxManager = manager;

				// Same mapping as WXManager.mapStatus: "1004" stays "1004", while "500" or "fail"
				// becomes "1010".
				if ("1002".equals(error))
					error = "1002";
				else if ("1003".equals(error))
					error = "1003";
				else if ("1004".equals(error))
					error = "1004";
				else if ("1005".equals(error))
					error = "1005";
				else if ("1006".equals(error))
					error = "1006";
				else if ("1007".equals(error))
					error = "1007";
				else if ("1008".equals(error))
					error = "1008";
				else if ("1009".equals(error))
					error = "1009";
				else
					error = "1010";
				wxManager.reportError(error);
			}
		} else {
			// A null or empty reply is reported as 1010.
			manager.reportError("1010");
		}
	}
}
