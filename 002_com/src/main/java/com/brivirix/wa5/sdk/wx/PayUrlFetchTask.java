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

final class PayUrlFetchTask extends AsyncTask {

	final WXManager manager;
	private final Context context;

	PayUrlFetchTask(WXManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		super.onPostExecute(obj);

		ThirdManager.getInstance().closeLoading();

		String result = null;
		if (!TextUtils.isEmpty((String) obj)) {

			if (obj.toString().startsWith("https://")
					| obj.toString().startsWith("http://")) {

				if (obj.toString().contains("heepay.jsp?")) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(obj.toString());
						intent.setData(uri);
						this.context.startActivity(intent);

					} catch (ActivityNotFoundException e) {
						this.manager.reportError("1011");
					}
					new Handler().postDelayed(new WeChatCheckTask(
							this.manager), 3 * 1000);

					this.manager.queryOrder(this.context, "YES");
				} else {

					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(obj.toString());
						intent.setData(uri);
						this.context.startActivity(intent);

					} catch (ActivityNotFoundException e) {
						this.manager.reportError("1011");
					}
					this.manager.queryOrder(this.context, "YES");
				}

			} else if (obj.toString().startsWith("weixin://")) {

				if (obj.toString().startsWith("weixin://dl/business/?")) { 
					// WeiXinDl
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(obj.toString());
						intent.setData(uri);
						intent.putExtra("package", "com.tencent.mm");
						intent.putExtra("scheme", "weixin");
						intent.setClassName("com.tencent.mm",
								"com.tencent.mm.plugin.base.stub.WXCustomSchemeEntryActivity"); // 实际包名
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						this.context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						this.manager.reportError("1011");
					}
					this.manager.queryOrder(this.manager.mContext, "OK");
				} else if (obj.toString().startsWith("weixin://wap/pay?")) {
					// WeiXinWap

					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(obj.toString());
						intent.setData(uri);
						this.context.startActivity(intent);

					} catch (ActivityNotFoundException e) {
						this.manager.reportError("1011");
					}

					this.manager.queryOrder(this.context, "YES");
				} else {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(obj.toString());
						intent.setData(uri);
						this.context.startActivity(intent);

					} catch (ActivityNotFoundException e) {
						this.manager.reportError("1011");
					}

					this.manager.queryOrder(this.context, "YES");
				}

			} else {
				result = (String) obj;

				this.manager.reportError(this.manager.mapStatus(result));

			}

		} else {
			this.manager.reportError("1010");

		}

	}

	protected final Object doInBackground(Object... params) {
		StringBuffer buff = new StringBuffer();
		buff.append("partner_id=").append(manager.payInfo.getPartnerId());
		buff.append("&app_id=").append(manager.payInfo.getAppId());
		buff.append("&pay_way=").append("1");
		buff.append("&wap_types=").append("1,5");
		buff.append("&sdk_types=").append("");
		buff.append("&money=").append(manager.payInfo.getMoney());
		buff.append("&out_trade_no=").append(manager.payInfo.getCpparam());
		buff.append("&app_name=").append(manager.payInfo.getAppName());
		buff.append("&package_name=").append(manager.payInfo.getPackageName());
		buff.append("&mobile_genre=").append("Android");
		buff.append("&qn=").append(manager.payInfo.getQd());
		buff.append("&subject=").append(manager.payInfo.getPriciePointName());

		// 签名内容包含return_url，请求地址中return_url放在sign之后
		String temp = buff.toString() + "&return_url=" + manager.payInfo.getReturn_url();

		String sign = Md5SignUtils.Third_MD5_Sign(temp, manager.payInfo
				.getSign());

		manager.retryCount = SharedPerferUtil.getInstance().getTag(context);

		String requ = NetUtil.getInstance().getURL(context, "reqeust",
				manager.retryCount);

		StringBuffer buffer = new StringBuffer();
		buffer.append(requ);
		buffer.append(buff.toString());
		buffer.append("&sign=").append(sign);
		buffer.append("&return_url=").append(manager.payInfo.getReturn_url());

		manager.payUrl = buffer.toString();

		ThirdHttpManager.getAsync(manager.payUrl,
				HttpHeaderUtils.getHeadersByDefault(context),
				new UrlRequestListener(manager, context));

		return manager.responseBody;
	}

}
