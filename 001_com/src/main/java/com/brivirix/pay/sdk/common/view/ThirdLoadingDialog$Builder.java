package com.brivirix.pay.sdk.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.brivirix.wa5.sdk.common.utils.DensityUtil;
import com.brivirix.wa5.sdk.common.utils.NinePatchUtils;

public class ThirdLoadingDialog$Builder {
	private LinearLayout rootLayout;
	private ImageView loadingIcon;

	private LayoutParams iconParams;
	private Context context;

	/**
	 * Views are built once per builder. creator attaches them, so calling creator twice on one
	 * builder throws because rootLayout and loadingIcon already have parents.
	 */
	public ThirdLoadingDialog$Builder(Context context) {
		this.context = context;
		rootLayout = new LinearLayout(this.context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundDrawable(NinePatchUtils.decodeDrawableFromAsset(
				this.context, "zpay/" + "zpay_bg.9.png"));
		rootLayout.setGravity(Gravity.CENTER);

		Drawable loadingPic = NinePatchUtils.decodeDrawableFromAsset(
				context,
				"zpay/" + "zpay_loading.png");

		// One full turn about the icon's centre every 500 ms. A repeat count of -1 (INFINITE)
		// keeps it spinning until the view is gone.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setRepeatCount(-1);

		loadingIcon = new ImageView(this.context);
		loadingIcon.setBackgroundDrawable(loadingPic);
		// Started before the view is attached; it begins moving once the icon is first drawn.
		loadingIcon.startAnimation(rotateAnimation);

		iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		iconParams.setMargins(DensityUtil.convertDIP2PX(this.context, 10),
				DensityUtil.convertDIP2PX(this.context, 10),
				DensityUtil.convertDIP2PX(this.context, 10),
				DensityUtil.convertDIP2PX(this.context, 10));
	}

	public ThirdLoadingDialog creator() {
		// The byte argument only selects the package-visible constructor; its value is ignored.
		final ThirdLoadingDialog dialog = new ThirdLoadingDialog(this.context, (byte) 0);

		dialog.addContentView(rootLayout, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		rootLayout.addView(loadingIcon, iconParams);

		Window mWindow = dialog.getWindow();
		mWindow.setBackgroundDrawable(new ColorDrawable(0));

		WindowManager.LayoutParams lp = mWindow.getAttributes();
		mWindow.setGravity(Gravity.CENTER);

		mWindow.setAttributes(lp);

		dialog.setContentView(rootLayout);

		return dialog;
	}
}
