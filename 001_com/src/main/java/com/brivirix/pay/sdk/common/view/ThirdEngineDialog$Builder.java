package com.brivirix.pay.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout.LayoutParams;

import com.brivirix.wa5.sdk.common.event.IThirdEngineEvent;
import com.brivirix.wa5.sdk.common.utils.DensityUtil;

public class ThirdEngineDialog$Builder {
	private Context context;

	public ThirdEngineDialog$Builder(Context context) {
		this.context = context;
	}

	/**
	 * amount must be an integer string in hundredths, e.g. "1250" shows "12.5 元". A null or
	 * non-numeric string throws NumberFormatException before the dialog is returned.
	 */
	public ThirdEngineDialog create(View contentView, String amount,
			IThirdEngineEvent engineEvent) {
		// This is a static field, so each create replaces the event used by every dialog built
		// earlier.
		ThirdEngineDialog.engineEvent = engineEvent;
		ViewFactory.setPaEngineEvent(engineEvent);
		// The constructor rebuilds the static layouts, so it must run before any of them are used
		// below.
		final ThirdEngineDialog dialog = new ThirdEngineDialog(context);

		ThirdEngineDialog.contentContainer.addView(contentView,
				new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));

		dialog.addContentView(ThirdEngineDialog.rootLayout, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LayoutParams amountParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		amountParams.leftMargin = DensityUtil.convertDIP2PX(context, 20);
		amountParams.topMargin = DensityUtil.convertDIP2PX(context, 10);
		amountParams.rightMargin = DensityUtil.convertDIP2PX(context, 20);
		amountParams.bottomMargin = DensityUtil.convertDIP2PX(context, 10);

		float amountY = (Integer.parseInt(amount)) / 100.0f;

		ThirdEngineDialog.amountText.setText(amountY + " 元");

		// Order of addView calls is top-to-bottom order: title, divider, amount, divider, content,
		// service line.
		ThirdEngineDialog.rootLayout.addView(ThirdEngineDialog.titleLayout,
				ThirdEngineDialog.rootParams);

		ThirdEngineDialog.rootLayout.addView(ViewFactory.LineView.getLineView(
				context, Color.GRAY), new LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.convertDIP2PX(context, 1)));

		ThirdEngineDialog.rootLayout.addView(ThirdEngineDialog.amountLayout,
				amountParams);

		ThirdEngineDialog.rootLayout.addView(ViewFactory.LineView.getLineView(
				context, Color.GRAY), new LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.convertDIP2PX(context, 1)));

		ThirdEngineDialog.rootLayout.addView(
				ThirdEngineDialog.contentContainer, ThirdEngineDialog.contentParams);

		ThirdEngineDialog.rootLayout.addView(ThirdEngineDialog.serviceLayout,
				ThirdEngineDialog.serviceParams);

		Window mWindow = dialog.getWindow();
        mWindow.setBackgroundDrawable(new ColorDrawable(0));

		WindowManager.LayoutParams lp = mWindow.getAttributes();
		mWindow.setGravity(Gravity.CENTER);
		// Dialog width is 80% of the screen, e.g. 1080px gives 864px.
		lp.width = (int) (0.8 * DensityUtil.getScreenWidth(context));

		mWindow.setAttributes(lp);

		dialog.setContentView(ThirdEngineDialog.rootLayout);

		return dialog;
	}
}
