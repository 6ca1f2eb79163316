package com.brivirix.pay.sdk.qq;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivirix.wa5.sdk.WebViewManager;
import com.brivirix.wa5.sdk.common.http.ThirdHttpManager;
import com.brivirix.wa5.sdk.common.manager.ThirdManager;
import com.brivirix.wa5.sdk.common.utils.HttpHeaderUtils;
import com.brivirix.wa5.sdk.common.utils.Md5SignUtils;
import com.brivirix.wa5.sdk.common.utils.NetUtil;
import com.brivirix.wa5.sdk.common.utils.SharedPerferUtil;

final class PayTask extends AsyncTask {
	final QQManager manager;
	private final Context context;

	PayTask(QQManager manager, Context context) {
		super();
		this.manager = manager;
		this.context = context;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((String) result);

		// Loading is closed before any branch, so it is hidden on success and on error alike.
		ThirdManager.getInstance().closeLoading();
		String response = (String) result;
		if (!TextUtils.isEmpty(response)) {
			// The link is handed to whichever installed app handles it; if none does, code 1041 is
			// reported.
			if (response.startsWith("mqqapi://tenpay/")) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(response));
					context.startActivity(intent);
					// Duration 1 is Toast.LENGTH_LONG.
					Toast.makeText(context, "稍等``````", 1).show();
					// Reports YES together with a signed query URL for this order.
					manager.reportQueryResult(context, "YES");
				} catch (ActivityNotFoundException e) {
					manager.reportError("1041");
				}
			} else if (response.startsWith("https://")) {
				WebViewManager webViewManager = new WebViewManager(context,
						true);
				// The page receives the handler the caller passed to QQManager.pay.
				webViewManager.showWebView((String) response, manager.handler);
				manager.reportQueryResult(context, "YES");
			} else {// error
				// 已知错误码原样返回，其余一律按1010处理
				String code;
				// A response of 1005 is reported as 1005, while any other text, for example abc,
				// is reported as 1010.
				if ("1002".equals(response)) {
					code = "1002";
				} else if ("1003".equals(response)) {
					code = "1003";
				} else if ("1004".equals(response)) {
					code = "1004";
				} else if ("1005".equals(response)) {
					code = "1005";
				} else if ("1006".equals(response)) {
					code = "1006";
				} else if ("1007".equals(response)) {
					code = "1007";
				} else if ("1008".equals(response)) {
					code = "1008";
				} else if ("1009".equals(response)) {
					code = "1009";
				} else {
					code = "1010";
				}
				manager.reportError(code);
			}
			
		} else {
			// A null or empty response is reported as 1010.
			manager.reportError("1010");
		}

	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The signed string lists the same parameters in the same order as the URL below, without
		// the sign itself; pay_way 3 and wap_types 6 are fixed.
		String sign = Md5SignUtils.Third_MD5_Sign("partner_id="
				+ manager.info.getPartnerId() + "&app_id=" + manager.info.getAppId()
				+ "&pay_way=" + 3 + "&wap_types=" + 6 + "&sdk_types=&money="
				+ manager.info.getMoney() + "&out_trade_no=" + manager.info.getCpparam()
				+ "&app_name=" + manager.info.getAppName() + "&package_name=" + manager.info.getPackageName()
				+ "&mobile_genre=Android&qn=" + manager.info.getQd() + "&subject=" + manager.info.getPriciePointName()
				+ "&return_url=" + manager.info.getReturn_url(), manager.info.getSign());
		/* 获取url */
		manager.urlIndex = (SharedPerferUtil.getInstance().getTag(context));
		// The stored index picks the base URL; HttpCallback raises it after a failed request, so a
		// later payment uses the next one.
		manager.requestUrl = NetUtil.getInstance().getURL(context, "reqeust", manager.urlIndex);
		String url = manager.requestUrl + "partner_id="
				+ manager.info.getPartnerId() + "&app_id=" + manager.info.getAppId()
				+ "&pay_way=" + 3 + "&wap_types=" + 6 + "&sdk_types=&money="
				+ manager.info.getMoney() + "&out_trade_no=" + manager.info.getCpparam()
				+ "&app_name=" + manager.info.getAppName() + "&package_name=" + manager.info.getPackageName()
				+ "&mobile_genre=Android&qn=" + manager.info.getQd() + "&subject=" + manager.info.getPriciePointName()
				+ "&return_url=" + manager.info.getReturn_url() + "&sign="
				+ sign;
		/* 网络请求 */
		ThirdHttpManager.getAsync(url,
				HttpHeaderUtils.getHeadersByDefault(context),
				new HttpCallback(manager,context));

		// Returns the manager's response field as it stands when this line runs.
		return manager.response;
	}
}
