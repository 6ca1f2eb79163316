/*
 * Runs the request phase of a payment. doInBackground builds and signs the order parameters,
 * starts an asynchronous GET whose AliQueryListener writes manager.result, and returns whatever
 * result holds at that moment. onPostExecute runs on the main thread: it closes the loading
 * indicator, then classifies that string. An https URL opens a WebView plus an order query;
 * anything else is forwarded as a numeric code.
 */
package com.brivirix.webpay.sdk.ali;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.brivirix.wa5.sdk.WebViewManager;
import com.brivirix.wa5.sdk.common.http.ThirdHttpManager;
import com.brivirix.wa5.sdk.common.manager.ThirdManager;
import com.brivirix.wa5.sdk.common.utils.HttpHeaderUtils;
import com.brivirix.wa5.sdk.common.utils.Md5SignUtils;
import com.brivirix.wa5.sdk.common.utils.NetUtil;
import com.brivirix.wa5.sdk.common.utils.SharedPerferUtil;

final class AliPrepareTask extends AsyncTask{

	final AliManager manager;
	
	private final Context context;
	
	AliPrepareTask(AliManager manager,Context context){
		this.manager = manager;
		this.context = context;
	}

	/**
	 * 回调处理
	 */
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		ThirdManager.getInstance().closeLoading();
		if (!TextUtils.isEmpty((String) result)) {
			if (((String) result).contains("https://")) {
				if (((String) result).contains("//mclient.alipay.com")) {
					new WebViewManager(context, true).showWebView(((String) result),manager.callbackHandler);
					// The query URL reaches the callback right after the page opens. It is tagged
					// "ALIFICAL" here and "YES" in the other two branches.
					manager.queryOrder(context,"ALIFICAL");
				} else if (((String) result).startsWith("https://qr.alipay.com/")) {
					new WebViewManager(context, true).showWebView(((String) result),manager.callbackHandler);
					// This Handler is created on the main thread, so the install check runs there
					// five seconds later.
					new Handler().postDelayed(new AliCheckRunnable(manager,context), 5000);
					manager.queryOrder(context,"YES");
					
				} else {
					new WebViewManager(context, true).showWebView(((String) result),manager.callbackHandler);
					new Handler().postDelayed(new AliInstallNoticeRunnable(manager,context), 5000);
					manager.queryOrder(context,"YES");
				}
			} else {
				// Codes 1002 through 1009 pass through unchanged; any other text, such as "abc",
				// becomes "1010".
				if ("1002".equals(((String) result))) {
					manager.sendResult("1002");
				} else if ("1003".equals(((String) result))) {
					manager.sendResult("1003");
				} else if ("1004".equals(((String) result))) {
					manager.sendResult("1004");
				} else if ("1005".equals(((String) result))) {
					manager.sendResult("1005");
				} else if ("1006".equals(((String) result))) {
					manager.sendResult("1006");
				} else if ("1007".equals(((String) result))) {
					manager.sendResult("1007");
				}  else if ("1008".equals(((String) result))) {
					manager.sendResult("1008");
				} else if ("1009".equals(((String) result))) {
					manager.sendResult("1009");
				} else {
					manager.sendResult("1010");
				}
			}
		} else {
			manager.sendResult("1010");
		}
	}

	/**
	 * 加载
	 */
	@Override
	protected final Object doInBackground(Object... arg0) {
		// Values are concatenated as the getters return them, with no encoding applied here.
		// pay_way and wap_types are fixed at 2, and sdk_types is sent empty.
		String param = "partner_id=" + manager.info.getPartnerId() + "&app_id=" + manager.info.getAppId()
				+ "&pay_way=2&wap_types=2&sdk_types=&money=" + manager.info.getMoney() + "&out_trade_no="
				+ manager.info.getCpparam() + "&app_name=" + manager.info.getAppName() + "&package_name=" 
				+ manager.info.getPackageName() + "&mobile_genre=Android"+ "&qn="+manager.info.getQd() + "&subject="+
				manager.info.getPriciePointName()+"&return_url="+manager.info.getReturn_url();
		String sign = Md5SignUtils.Third_MD5_Sign(param, manager.info.getSign());
		// retryCount is reloaded from preferences so that the base URL matches the index
		// AliQueryListener stored after earlier failures.
		manager.retryCount = SharedPerferUtil.getInstance().getTag(context);
		manager.url = NetUtil.getInstance().getURL(context,"reqeust",manager.retryCount);
		String urls = manager.url + param + "&sign=" + sign;

		ThirdHttpManager.getAsync(urls, HttpHeaderUtils.getHeadersByDefault(context),new AliQueryListener(manager,context));
		return manager.result;
	}
	
}
