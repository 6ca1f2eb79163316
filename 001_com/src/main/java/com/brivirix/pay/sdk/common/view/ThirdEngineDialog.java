package com.brivirix.pay.sdk.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirix.wa5.sdk.common.event.IThirdEngineEvent;
import com.brivirix.wa5.sdk.common.log.Logger;
import com.brivirix.wa5.sdk.common.log.LoggerFactory;
import com.brivirix.wa5.sdk.common.utils.DensityUtil;
import com.brivirix.wa5.sdk.common.utils.NinePatchUtils;

/**
 * 主Dialog<br>
 * 
 */

public class ThirdEngineDialog extends Dialog {
	/**
	 * All views live in static fields shared with the Builder. Each constructor replaces them, so
	 * these fields only reach the most recently constructed dialog.
	 */
	private static Logger logger = LoggerFactory
			.getInstance(ThirdEngineDialog.class.getSimpleName());
	public static final String ADV_PIC = "zpay/";
	static LinearLayout rootLayout;
	static RelativeLayout titleLayout;
	static RelativeLayout amountLayout;
	static LinearLayout contentContainer;
	static LinearLayout serviceLayout;

	static LayoutParams rootParams;
	static LayoutParams serviceParams;

	static LayoutParams contentParams;

	static TextView amountText;
	private static ImageView closeButton;

	static IThirdEngineEvent engineEvent;

	/**
	 * One listener instance is shared by every dialog's close button.
	 */
	private static View.OnClickListener closeListener = new CloseClickListener();

	public ThirdEngineDialog(Context context) {
		super(context);

		// A window feature must be requested before any content is added, so this stays the first
		// step.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Back and outside touches do not dismiss; the close button is the only built-in way out.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundDrawable(NinePatchUtils
				.decodeDrawableFromAsset(context, ADV_PIC + "zpay_bg.9.png"));
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// Used by the Builder for titleLayout.
		rootParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		serviceParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		serviceParams.leftMargin = DensityUtil.convertDIP2PX(context, 5);
		serviceParams.topMargin = DensityUtil.convertDIP2PX(context, 10);
		serviceParams.rightMargin = DensityUtil.convertDIP2PX(context, 5);
		serviceParams.bottomMargin = DensityUtil.convertDIP2PX(context, 10);

		contentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		// Centres the phone text inside serviceLayout.
		LayoutParams serviceContentParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		serviceContentParams.gravity = Gravity.CENTER;

		titleLayout = new RelativeLayout(getContext());

		TextView textLogo = new TextView(getContext());

		textLogo.setPadding(DensityUtil.convertDIP2PX(context, 5),
				DensityUtil.convertDIP2PX(context, 10),
				DensityUtil.convertDIP2PX(context, 5),
				DensityUtil.convertDIP2PX(context, 10));
		textLogo.setTextColor(Color.BLACK);
		textLogo.setText("示例收银台");
		textLogo.setTextSize(20);

		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Title text is centred in the bar, with the close button pinned to its top-right corner
		// independently.
		logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		titleLayout.addView(textLogo, logoParams);

		closeButton = new ImageView(getContext());
		closeButton.setTag("close");
		closeButton.setPadding(0, DensityUtil.convertDIP2PX(context, 2),
				DensityUtil.convertDIP2PX(context, 2),
				DensityUtil.convertDIP2PX(context, 2));

		// 30dp minimum gives a tap target larger than the image alone.
		closeButton.setMinimumWidth(DensityUtil.convertDIP2PX(context, 30));
		closeButton.setMinimumHeight(DensityUtil.convertDIP2PX(context, 30));

		closeButton.setImageDrawable(NinePatchUtils.decodeDrawableFromAsset(
				context, ADV_PIC + "zpay_close.png"));

		closeButton.setOnClickListener(closeListener);

		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		titleLayout.addView(closeButton, closeParams);

		amountLayout = new RelativeLayout(getContext());
		// Label sits at the left; amountText is pinned to the right edge with a 10dp margin.
		amountLayout.setGravity(RelativeLayout.CENTER_VERTICAL);

		TextView textAmount = new TextView(getContext());
		textAmount.setTextColor(Color.BLACK);
		textAmount.setText("商品金额");
		textAmount.setTextSize(18);

		RelativeLayout.LayoutParams amountTItleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		amountLayout.addView(textAmount, amountTItleParams);

		// The Builder fills this text from the amount passed to create.
		amountText = new TextView(getContext());
		amountText.setTextColor(Color.RED);
		amountText.setTextSize(20);
		amountText.setGravity(Gravity.RIGHT);

		RelativeLayout.LayoutParams amountParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		amountParams.rightMargin = DensityUtil.convertDIP2PX(context, 10);
		amountParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		amountLayout.addView(amountText, amountParams);

		contentContainer = new LinearLayout(getContext());
		contentContainer.setOrientation(LinearLayout.HORIZONTAL);
		contentContainer.setGravity(Gravity.CENTER);

		serviceLayout = new LinearLayout(getContext());
		serviceLayout.setOrientation(LinearLayout.HORIZONTAL);
		serviceLayout.setGravity(Gravity.CENTER);

		TextView textService = new TextView(getContext());
		textService.setTextColor(Color.BLACK);
		textService.setText("客服电话:000-0000-0000");
		textService.setTextSize(18);

		serviceLayout.addView(textService, serviceContentParams);

	}
}
