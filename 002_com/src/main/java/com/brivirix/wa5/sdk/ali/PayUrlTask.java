package com.brivirix.wa5.sdk.ali;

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

final class PayUrlTask extends AsyncTask
{
    private final Context context;
    final AliManager aliManager;

    PayUrlTask(AliManager aliManager1, Context context1)
    {
        aliManager = aliManager1;
        context = context1;
    }

    protected final void onPostExecute(Object obj)
    {
        String s = (String)obj;
        super.onPostExecute(s);
        // The shared loading indicator is closed before any branch, including the failure
        // branches.
        ThirdManager.getInstance().closeLoading();
        // A null or empty result skips every branch and reports "1010".
        if (!TextUtils.isEmpty(s)) {
        	if (s.contains("https://")) {
        		// Each page opens in its own new WebViewManager with the manager's resultHandler.
        		// The "//mclient" branch schedules no check task and reports "ALIFICAL" instead of
        		// "YES".
        		if(s.contains("//mclient.alipay.com")) {
                	new WebViewManager(context, Boolean.valueOf(true)).showWebView(s, aliManager.resultHandler);
                    aliManager.notifyQueryResult(context, "ALIFICAL");
        		} else if (s.startsWith("https://qr.alipay.com/")) { // 支付宝二维码支付
        			new WebViewManager(context, Boolean.valueOf(true)).showWebView(s, aliManager.resultHandler);
        			// 延迟5秒执行检查任务
        			QrPayCheckTask checkTask = new QrPayCheckTask(aliManager, context);
        			// The Handler is created in onPostExecute, on the UI thread, so the check task
        			// runs there 5000 ms later; QrPayCheckTask is used only for this prefix, and
        			// PayCheckTask for the remaining https results.
        			new Handler().postDelayed(checkTask, 5000);
        			
                    aliManager.notifyQueryResult(context, "YES");
        		} else {
                	new WebViewManager(context, Boolean.valueOf(true)).showWebView(s, aliManager.resultHandler);
                    // 延迟5秒执行检查任务
                    PayCheckTask checkTask = new PayCheckTask(aliManager, context);
                    new Handler().postDelayed(checkTask, 5000);
                    
                    aliManager.notifyQueryResult(context, "YES");
				}
            } else {
            	// Codes "1002" to "1009" pass through unchanged, and any other non-URL string maps
            	// to "1010"; for example "500" gives "1010" and "1005" gives "1005".
            	String resultCode = null;
                if ("1002".equals(s))
                	resultCode = "1002";
                else if ("1003".equals(s))
                	resultCode = "1003";
                else if ("1004".equals(s))
                	resultCode = "1004";
                else if ("1005".equals(s))
                	resultCode = "1005";
                else if ("1006".equals(s))
                	resultCode = "1006";
                else if ("1007".equals(s))
                	resultCode = "1007";
                else if ("1008".equals(s))
                	resultCode = "1008";
                else if ("1009".equals(s))
                	resultCode = "1009";
                else
                	resultCode = "1010";
            	
            	aliManager.sendResult(resultCode);
			}
        } else {
        	aliManager.sendResult("1010");
		}
        
    }


    /**
     * The string concatenates raw ThirdInfo values with no URL encoding, with pay_way=2,
     * wap_types=2 and an empty sdk_types fixed in it.
     */
    protected final Object doInBackground(Object aobj[])
    {
    	// 拼接请求参数
    	String data = "partner_id=" + aliManager.thirdInfo.getPartnerId() + "&app_id=" + aliManager.thirdInfo.getAppId() + "&pay_way=2&wap_types=2&sdk_types=&money=" + aliManager.thirdInfo.getMoney() + "&out_trade_no=" 
                + aliManager.thirdInfo.getCpparam() + "&app_name=" + aliManager.thirdInfo.getAppName() + "&package_name=" + aliManager.thirdInfo.getPackageName() + "&mobile_genre=Android&qn=" 
                + aliManager.thirdInfo.getQd() +"&subject=" + aliManager.thirdInfo.getPriciePointName() + "&return_url=" + aliManager.thirdInfo.getReturn_url();
        String sign = Md5SignUtils.Third_MD5_Sign(data, aliManager.thirdInfo.getSign());
        
        // The stored channel tag selects which request endpoint NetUtil returns, and the endpoint
        // is kept in aliManager.requestUrl.
        aliManager.channelTag = SharedPerferUtil.getInstance().getTag(context);
		aliManager.requestUrl = NetUtil.getInstance().getURL(context, "reqeust", aliManager.channelTag);
		String s = aliManager.requestUrl + data + "&sign=" + sign;
		
		// getAsync
		ThirdHttpManager.getAsync(s, HttpHeaderUtils.getHeadersByDefault(context), new ResponseCallback(aliManager, context));
		
		return aliManager.lastResult;
    }
}
