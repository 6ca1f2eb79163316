/*
 * Process-wide singleton that holds the state of one payment at a time. pay stores the order info,
 * callback and handler, then starts AliPrepareTask; that task and AliQueryListener fill in result,
 * url and retryCount. queryOrder turns the order into a signed query URL for the callback, and
 * sendResult delivers error codes through AliResultHandler.
 */
package com.brivirix.webpay.sdk.ali;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brivirix.wa5.sdk.common.ThirdInfo;
import com.brivirix.wa5.sdk.common.utils.Md5SignUtils;
import com.brivirix.wa5.sdk.common.utils.NetUtil;
import com.brivirix.wa5.sdk.common.utils.SharedPerferUtil;
import com.brivirix.wa5.sdk.wx.ActivityCallback;

public class AliManager {

	/**单例唯一实例*/
	private static AliManager instance;
	
	/**参数*/
	ThirdInfo info;
	
	/**回调*/
	ActivityCallback callback;
	
	String result;
	
	Handler callbackHandler;

	/** 网页支付加载地址 */
	String url = null;
	
	/**重试次数*/
	int retryCount = 1;
	
	private AliManager(){
		
	}
	
	public static AliManager getInstance(){
		synchronized (AliManager.class) {
			if(null == instance){
				instance = new AliManager();
			}
		}
		return instance;
	}
	
	/**
	 * A second call overwrites info, callback and handler, so a payment still in flight reports to
	 * the newer callback.
	 */
	public void pay(Context context,ThirdInfo info,ActivityCallback callback,Handler handler){
		this.info = info;
		this.callback = callback;
		this.callbackHandler = handler;
		new AliPrepareTask(this,context).execute();
	}
	
	/** 查询是订单是否支付完成 */
	final void queryOrder(Context context,String type) {
		// Only builds the query URL: partner, app and trade number are signed with info's sign
		// key, and the callback receives the URL along with the caller's type.
		String uri_a = "partner_id=" + info.getPartnerId() + "&app_id="
				+ info.getAppId() + "&out_trade_no=" + info.getCpparam();
		String sign = Md5SignUtils.Third_MD5_Sign(uri_a, info.getSign());
		retryCount = SharedPerferUtil.getInstance().getTag(context);
		String tempUrl = NetUtil.getInstance().getURL(context,"query",retryCount);
		tempUrl = tempUrl + uri_a + "&sign=" + sign;
		callback.Result(tempUrl, false, type);
	}
	
	/**
	 * Bound to the looper of the thread that first creates the singleton; sendResult's codes are
	 * handled on that thread.
	 */
	private Handler mHandler = new AliResultHandler(this);
	
	final void sendResult(String msg){
		Message m = new Message();
		m.what = 888;
		m.obj = msg;
		mHandler.sendMessage(m);
	}
}
