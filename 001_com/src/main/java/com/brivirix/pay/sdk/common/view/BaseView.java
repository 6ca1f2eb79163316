package com.brivirix.pay.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirix.wa5.sdk.common.utils.DensityUtil;
import com.brivirix.wa5.sdk.common.utils.NinePatchUtils;

/**
 * Horizontal row on a pressed/normal nine-patch background. The icon and text are added only by
 * setIcon and setContent, in the order those are called.
 */
public class BaseView extends LinearLayout {

	protected Drawable normalDrawable;
	protected Drawable selectDrawable;
	private Context mContext;
	public static final String ADV_PIC = "zpay/";
	private ImageView iconView;
	private TextView contentView;
	private LayoutParams iconParams;
	private LayoutParams contentParams;

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.normalDrawable = NinePatchUtils
				.decodeDrawableFromAsset(mContext, ADV_PIC
						+ "list_selector_background_default.9.png");
		this.selectDrawable = NinePatchUtils
				.decodeDrawableFromAsset(mContext, ADV_PIC
						+ "list_selector_background_pressed.9.png");

		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		// 5dp top and bottom padding keeps the pressed background from touching the icon and text
		// margins.
		this.setPadding(0, DensityUtil.convertDIP2PX(mContext, 5), 0,
				DensityUtil.convertDIP2PX(mContext, 5));

		this.setBackgroundDrawable(addStateDrawable(normalDrawable,
				selectDrawable));

		this.iconView = new ImageView(mContext);
		this.contentView = new TextView(mContext);
		this.contentView.setTextSize(18);
		this.contentView.setTextColor(Color.BLACK);

		iconParams = new LayoutParams(DensityUtil.convertDIP2PX(getContext(),
				50), DensityUtil.convertDIP2PX(getContext(), 50));
		iconParams.setMargins(DensityUtil.convertDIP2PX(getContext(), 10),
				DensityUtil.convertDIP2PX(getContext(), 5),
				DensityUtil.convertDIP2PX(getContext(), 10),
				DensityUtil.convertDIP2PX(getContext(), 5));

		contentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		contentParams.setMargins(DensityUtil.convertDIP2PX(getContext(), 10),
				DensityUtil.convertDIP2PX(getContext(), 5),
				DensityUtil.convertDIP2PX(getContext(), 10),
				DensityUtil.convertDIP2PX(getContext(), 5));
	}

	/**
	 * Call at most once per view. A second call adds the same iconView again, and addView throws
	 * because the child already has a parent.
	 */
	public void setIcon(Drawable drawable) {
		if (iconView == null) {
			throw new RuntimeException("请先初始化");
		}
		iconView.setImageDrawable(drawable);

		this.addView(iconView, iconParams);
	}

	/**
	 * Same once-only rule as setIcon. Calling it before setIcon puts the text left of the icon.
	 */
	public void setContent(String text) {
		if (contentView == null) {
			throw new RuntimeException("请先初始化");
		}
		contentView.setText(text);

		this.addView(contentView, contentParams);
	}

	/**
	 * StateListDrawable uses the first state set that matches, so pressed must come before
	 * enabled. The empty set goes last so it matches every other state, disabled included.
	 */
	public StateListDrawable addStateDrawable(Drawable normal,
			Drawable selectDrawable) {

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed },
				selectDrawable);
		drawable.addState(new int[] { android.R.attr.state_enabled }, normal);

		// default thing
		drawable.addState(new int[] {}, normal);
		return drawable;
	}

}
