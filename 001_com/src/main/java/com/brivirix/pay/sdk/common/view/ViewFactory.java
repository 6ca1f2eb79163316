/*
 * Builds a vertical list of three tappable payment rows, each with an asset icon, a label and a
 * tag, each followed by a one-dip grey line. Every row shares one click listener that posts a code
 * to a static handler, and that handler calls pay on the static engine event. setPaEngineEvent
 * must be called before a row is tapped, because the handler reads engineEvent only when the
 * message arrives.
 */
package com.brivirix.pay.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.brivirix.wa5.sdk.common.event.IThirdEngineEvent;
import com.brivirix.wa5.sdk.common.log.Logger;
import com.brivirix.wa5.sdk.common.log.LoggerFactory;
import com.brivirix.wa5.sdk.common.utils.DensityUtil;
import com.brivirix.wa5.sdk.common.utils.NinePatchUtils;

public class ViewFactory {
	
	private static Logger logger = LoggerFactory.getInstance(ViewFactory.class
			.getSimpleName());

	/**
	 * Asset folder prefix; icon paths are this plus a file name, for example zpay/zpay_wx.png.
	 */
	public static final String ADV_PIC = "zpay/";
	
	/**
	 * Created once in the static block, so it is bound to the looper of the thread that first
	 * loads this class.
	 */
	static Handler handler;

	/**
	 * Read by PayHandler when a message arrives; stays null until setPaEngineEvent is called.
	 */
	static IThirdEngineEvent engineEvent;
	
	/**
	 * One listener instance serves every row and tells them apart by tag.
	 */
	private static View.OnClickListener clickListener;
	
	
	public static void setPaEngineEvent(IThirdEngineEvent event){
		ViewFactory.engineEvent = event;
	}
	
	
	static {
		clickListener = new PayClickListener();
		handler = new PayHandler();
		
	}	
	
	// 创建支付方式选择视图
	public static View creator(Context context){
		
		LinearLayout linearlayout = new LinearLayout(context);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		linearlayout.setGravity(Gravity.CENTER);
		
		// 微信支付
		BaseView wxView = new BaseView(context, null);
		wxView.setIcon(NinePatchUtils.decodeDrawableFromAsset(context, ADV_PIC+"zpay_wx.png"));
		wxView.setContent("微信支付");
		// The tag must match a string that PayClickListener checks, or a tap on this row does
		// nothing.
		wxView.setTag("wx");
		wxView.setOnClickListener(clickListener);
		linearlayout.addView(wxView,new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 		分割线
		linearlayout.addView(LineView.getLineView(context, Color.GRAY),new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.convertDIP2PX(context, 1)));
		// 支付宝
		BaseView alipayView = new BaseView(context, null);
		alipayView.setIcon(NinePatchUtils.decodeDrawableFromAsset(context, ADV_PIC+"zpay_alipay.png"));
		alipayView.setContent("支付宝支付");
		alipayView.setTag("alipay");
		alipayView.setOnClickListener(clickListener);
		linearlayout.addView(alipayView,new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 		分割线
		linearlayout.addView(LineView.getLineView(context, Color.GRAY),new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.convertDIP2PX(context, 1)));
		
		// QQ钱包
		BaseView qqpaView = new BaseView(context, null);
		qqpaView.setIcon(NinePatchUtils.decodeDrawableFromAsset(context, ADV_PIC+"zpay_qq.png"));
		qqpaView.setContent("QQ 钱包");
		qqpaView.setTag("qqpa");
		qqpaView.setOnClickListener(clickListener);
		linearlayout.addView(qqpaView,new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		//		分割线
		linearlayout.addView(LineView.getLineView(context, Color.GRAY),new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.convertDIP2PX(context, 1)));

		
		
		
		return linearlayout;
	}
	

	public static class LineView {

		private static View lineView;
		
		/**
		 * Returns a new view on each call; the static field keeps only the latest one, so each
		 * divider added to the list is its own child.
		 */
		public static View getLineView(Context context,int color){
			lineView = new View(context);
			lineView.setBackgroundColor(color);
			return lineView;
		}
		
	}
	
}
