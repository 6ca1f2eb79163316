/*
 * Singleton holding the state of one payment request: its ThirdInfo, callback, result handler and
 * last result. pay stores these and starts a PayUrlTask. That task later calls notifyQueryResult
 * to give the callback a signed query URL, or sendResult to post a result string to the internal
 * ResultHandler. Each pay call overwrites the fields, so only the latest request's state is kept.
 */
package com.brivirix.wa5.sdk.ali;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivirix.wa5.sdk.common.ThirdInfo;
import com.brivirix.wa5.sdk.common.utils.Md5SignUtils;
import com.brivirix.wa5.sdk.common.utils.NetUtil;
import com.brivirix.wa5.sdk.common.utils.SharedPerferUtil;
import com.brivirix.wa5.sdk.wx.ActivityCallback;

public class AliManager
{
    ActivityCallback callback;
    private static AliManager instance = null;
    ThirdInfo thirdInfo;
    String lastResult;
    String requestUrl = null;
    Handler resultHandler;
	int channelTag = 1;
	private Handler mHandler = new ResultHandler(this);

    public static AliManager getInstance()
    {
        synchronized (AliManager.class)
        {
            if (instance == null)
                instance = new AliManager();
            return instance;
        }
    }

    private AliManager()
    {
    }

    public void pay(Context context, ThirdInfo thirdInfo1, ActivityCallback callback1, Handler handler)
    {
        thirdInfo = thirdInfo1;
        callback = callback1;
        resultHandler = handler;
        PayUrlTask payUrlTask = new PayUrlTask(this, context);
        payUrlTask.execute(new Void[0]);
    }

    final void notifyQueryResult(Context context, String imei)
    {
        // The query string is signed with thirdInfo's sign value. The callback receives the query
        // endpoint URL, the string, and "&sign=" followed by that signature, with false and the
        // given imei.
        String s = "partner_id=" + thirdInfo.getPartnerId() + "&app_id=" + thirdInfo.getAppId() + "&out_trade_no=" + thirdInfo.getCpparam();
        String s1 = Md5SignUtils.Third_MD5_Sign(s, thirdInfo.getSign());
		channelTag = SharedPerferUtil.getInstance().getTag(context);
		String url = NetUtil.getInstance().getURL(context, "query", channelTag);
        String s2 = url + s + "&sign=" +s1;
        callback.Result(s2, false, imei);
    }

    final void sendResult(String resultStr )
    {
        Message message = new Message();
        // Carries resultStr in obj with what set to 888 to the ResultHandler built around this
        // manager.
        message.what = 888;
		message.obj = resultStr;
        mHandler.sendMessage(message);
   }	

}
