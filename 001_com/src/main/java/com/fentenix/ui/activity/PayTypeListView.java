/*
 * Builds the cashier's payment-method list and drives payment from it. initLayout picks a starting
 * row, creates the adapter-backed list and binds the price button; item clicks move the selection,
 * and the button pays for whichever row is selected at click time. The selectedPosition field is
 * the state shared by the button, the row rendering and the card-payment launch, so it must stay
 * within payTypes. An entry counts as usable only when its Block text is empty; blocked rows are
 * drawn grey and ignore clicks. Payment branches by key: direct pay checks login and balance and
 * then confirms, card or game pay refreshes card info and opens GamepayActivity, and any other key
 * goes to SdkMainPayHub after a commission prompt when the entry price exceeds the cashier price.
 */
package com.fentenix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.image.ImageDownloader;
import com.fentenix.image.PayDataCleaner;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.protocol.schemas.DescSchema;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.sdk.main.SdkMainPayHub;
import com.fentenix.sdk.main.UpdateConfigInfo;
import com.fentenix.ui.card.GamepayActivity;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.ui.widget.IPayAlertDialog;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.ui.widget.IpayCommonDialog;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.PayTypeChecks;
import com.fentenix.utils.ToastUtil2;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易页 付费代码列表
 */
public class PayTypeListView implements AdapterView.OnItemClickListener {
	/**
	 * Raw list whose elements are cast to PayTypesSchema wherever they are read; every position
	 * passed around by this class is an index straight into it.
	 */
	private List payTypes;
	private PayBaseActivity activity;
	private PayTypeAdapter adapter;
	private View priceView;// 支付button
	/**
	 * Index of the chosen row. The pay button listener reads it when clicked rather than capturing
	 * it, so later item clicks change what gets paid.
	 */
	private int selectedPosition = 0;

	// 记录点击的时间，防止快速连续点击
	private long clickIntervalMs = 1000;
	/**
	 * Time of the last accepted pay click; starting at -1 lets the very first click through.
	 */
	private long lastClickTime = -1;

	/**
	 * priceView may be null, in which case no price is shown or bound; when present it must be a
	 * TextView, because its text is set through a cast.
	 */
	public PayTypeListView(PayBaseActivity activity, List payTypes, View priceView) {
		super();
		this.activity = activity;
		this.payTypes = payTypes;
		this.priceView = priceView;
	}

	// 判断是否有可用支付项
	private boolean hasAvailablePayType() {
		// Returns true at the first entry whose Block is empty; a null list, an empty list or one
		// where every entry carries a Block text gives false.
		if (payTypes != null)
			for (Object obj : payTypes) {
				PayTypesSchema entity = (PayTypesSchema) obj;
				if (TextUtils.isEmpty(entity.Block)) {
					return true;
				}
			}
		return false;
	}

	/**
	 * Sets the adapter field that onItemClick relies on, so it has to run before the list receives
	 * clicks. A requested position past the end is reset to 0, then moved to the first unblocked
	 * entry if it is blocked: entries [blocked, ok, ok] with request 5 end on 1. If every entry is
	 * blocked the position is left as it is. Only values past the end are corrected, so the
	 * argument is expected to be non-negative.
	 */
	public LinearLayout initLayout(int paAutoSelectPosition) {
		selectedPosition = paAutoSelectPosition;
		if (payTypes != null && payTypes.size() > 0) {
			if (selectedPosition > payTypes.size() - 1) {
				selectedPosition = 0;
			}
			if (!TextUtils.isEmpty(((PayTypesSchema) payTypes.get(selectedPosition)).Block)) {
				for (int i = 0; i < payTypes.size(); i++) {
					if (TextUtils.isEmpty(((PayTypesSchema) payTypes.get(i)).Block)) {
						selectedPosition = i;
						break;
					}
				}
			}
		}
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// No dividers, and MyListView makes the list as tall as all of its rows.
		MyListView listView = new MyListView(activity, null);
		listView.setDividerHeight(0);
		adapter = new PayTypeAdapter(activity);
		listView.setAdapter(adapter);
		adapter.setSelectedIndex(selectedPosition);
		long price = 0;
		boolean has = hasAvailablePayType();
		// Price stays 0 when nothing is usable; in that case the button shows the plain confirm
		// label instead of an amount.
		if (payTypes != null && has) {// 如果有可用渠道,价格取选中位置
			PayTypesSchema schema = (PayTypesSchema) payTypes.get(selectedPosition);
			price = schema.Price;
		}
		if (priceView != null) {// 绑定底部金额
			if (has) {
				((TextView) priceView).setText(formatPrice(price));
				// Reads selectedPosition when clicked, starting payment first and then sending the
				// click event.
				priceView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPayClick(selectedPosition);
						trackClickPay(selectedPosition);
					}
				});
			} else {// 无渠道可用
				((TextView) priceView).setText(activity.getString(ResourceUtil.getStringId(activity, "ipay_confirm_pay")));
				// With no usable entry the button is disabled and never gets a click listener, so
				// no payment can start from it.
				priceView.setEnabled(false);
			}
		}
		listView.setOnItemClickListener(this);
		linearLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return linearLayout;
	}

	/**
	 * Caches a row's child views on the recycled row view, so the lookups run once per inflated
	 * row instead of on every bind.
	 */
	private class ViewHolder {
		LinearLayout topLayout;
		ImageView iconView;
		ImageView rightIcon;
		TextView nameView;
		TextView discountView;
		TextView msgView;
		RelativeLayout rootLayout;
	}

	/**
	 * Clicks on blocked rows are ignored entirely: selection, price text and analytics stay
	 * unchanged. For a usable row the new index goes to the field, the activity and the adapter,
	 * and notifyDataSetInvalidated redraws the rows so the check mark moves.
	 */
	@Override
	public void onItemClick(AdapterView arg0, View curView, int position, long arg3) {
		long price = 0;
		PayTypesSchema schema = null;
		if (payTypes != null) {
			schema = (PayTypesSchema) payTypes.get(position);
			price = schema.Price;// 选中pay价格
		}
		if (schema != null && TextUtils.isEmpty(schema.Block)) {// 非禁用item点击
			selectedPosition = position;
			activity.updatePosition(position);
			adapter.setSelectedIndex(position);
			adapter.notifyDataSetInvalidated();

			if (priceView != null)
				((TextView) priceView).setText(formatPrice(price));

			Map<String, String> param_track = new HashMap();
			if (schema != null) {
				param_track.put("paytype", String.valueOf(schema.ID));
			}
			Analytics.track("cashier_changepayment", param_track);
		}

	}

	/**
	 * 记录选中的支付方式
	 * 
	 * @param position
	 */
	private void trackClickPay(int position) {
		// Sends cashier_click_pay with the entry's ID; a null entry still sends the event, with an
		// empty map.
		Map<String, String> map = new HashMap();
		if (payTypes != null) {
			if (payTypes.get(position) != null) {
				map.put("paytype", String.valueOf(((PayTypesSchema) payTypes.get(position)).ID));
			}
		}
		Analytics.track("cashier_click_pay", map);
	}

	/**
	 * 点击支付的时候判断是否需要弹框提示,以及判断是否需要虚拟币支付
	 */
	private void onPayClick(final int payTypePosition) {
		// Clicks within 1000 ms of the last accepted one are dropped, and dropped clicks do not
		// move lastClickTime: after a click accepted at t, one at t+600 is ignored and one at
		// t+1200 goes through.
		long currTimeMillis = System.currentTimeMillis();

		// 点击间隔过短，忽略
		if (currTimeMillis - lastClickTime <= clickIntervalMs) {
			return;
		}
		lastClickTime = currTimeMillis;

		final PayTypesSchema schema = (PayTypesSchema) payTypes.get(payTypePosition);
		// Direct-pay keys skip the commission prompt here and go through the login and balance
		// checks instead.
		if (PayTypeChecks.isDirectPay(schema.Key)) {
			// 虚拟币直接支付检查 金额
			checkBalanceAndPay(schema, payTypePosition);
		} else {
			// 如果fee>price则提醒用户佣金
			if (schema.Price > CashierPricing.getInstance().getPrice()) {
				// An entry price above the cashier price means a commission. Both are in
				// hundredths: Price 1050 against 1000 shows 10.50 with a fee of 0.50. Dividing a
				// long by 100 never gives more than two decimals, so setScale(2) needs no rounding
				// mode. Payment starts only from the confirm button; cancel just closes the
				// dialog.
				String strVc = new BigDecimal(schema.Price).divide(new BigDecimal(100)).setScale(2).toString();
				long fee = schema.Price - CashierPricing.getInstance().getPrice();
				String strFee = new BigDecimal(fee).divide(new BigDecimal(100)).setScale(2).toString();
				String text = activity.getString(ResourceUtil.getStringId(activity, "ipay_pay_tips_commission"), strVc, strFee);

				new IpayCommonDialog.Builder(activity).setMessageCenter(true).setMessage(text).setPositiveButton(activity.getString(ResourceUtil.getStringId(activity, "ipay_confirm_pay")), new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startPayment(schema,payTypePosition);
						dialog.dismiss();
						dialog.cancel();
					}
				}).setNegativeButton(activity.getString(ResourceUtil.getStringId(activity, "ipay_common_alert_dialog_cancel")), new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialog.cancel();
					}
				}).show();
			} else {
				startPayment(schema,payTypePosition);
			}

		}
	}

	/**
	 * Card and game keys need the card-info refresh in startCardPay first; any other key goes
	 * straight to SdkMainPayHub with an order built from the entry and its list position.
	 */
	private void startPayment(PayTypesSchema schema,int payTypePosition) {
		if (schema == null)
			return;
		if (PayTypeChecks.isCardPay(schema.Key) || PayTypeChecks.isGamePay(schema.Key)) {
			startCardPay(schema);
		} else {
			SdkMainPayHub.getInstance().startPay(activity, OrderBean.buildPayOrderBean(schema),payTypePosition);
		}
	}

	/**
	 * A loading dialog covers the asynchronous card-info update, and both callbacks dismiss it
	 * before acting. On failure the message is toasted and nothing else happens; on success
	 * GamepayActivity starts for a result, which returns to the activity's onActivityResult under
	 * request code 20170301.
	 */
	private void startCardPay(final PayTypesSchema schema) {
		// 卡类记录更新paycardinfo
		IPayLoadingDialog.showDialog(activity, activity.getString(ResourceUtil.getStringId(activity, "ipay_common_loading")));

		UpdateConfigInfo.getInstance().updatePayCardInfo(activity, schema, CashierPricing.getInstance().getTT(), new UpdateConfigInfo.CallBack() {
			@Override
			public void onFail(String msg) {
				IPayLoadingDialog.dismissDialog();
				ToastUtil2.show(activity, msg);
			}

			@Override
			public void onSuccess() {
				IPayLoadingDialog.dismissDialog();
				Intent intent = new Intent();
				intent.setClass(activity, GamepayActivity.class);
				intent.putExtra("PayTypesSchema", schema);
				intent.putExtra("isCharge", false);
				// Passes selectedPosition as it stands when the callback runs, not a position
				// captured at click time.
				intent.putExtra("position", selectedPosition);
				activity.startActivityForResult(intent, 20170301);
			}
		});
	}

	/**
	 * 虚拟币交易前检查登录状态，以及余额
	 * 
	 * @param schema
	 */
	private void checkBalanceAndPay(PayTypesSchema schema, final int payTypePosition) {
		// Checks run in this order: an empty login name shows the login prompt, an entry price
		// above the VC value shows the recharge prompt, and only otherwise does the confirmation
		// dialog appear.
		if (TextUtils.isEmpty(CashierPricing.getInstance().getLName())) {
			showLoginDialog();
		} else if (schema.Price > CashierPricing.getInstance().getVC()) {
			showRechargeDialog();
		} else {
			showCommissionDialog(schema,payTypePosition);
		}
	}

	/**
	 * Unlike the non-direct path, a confirmation dialog is always shown here; its text includes
	 * the fee only when the entry price exceeds the cashier price. Payment starts only from the
	 * confirm button, after the dialog is dismissed.
	 */
	private void showCommissionDialog(final PayTypesSchema schema, final int payTypePosition) {
		if (schema == null)
			return;
		String strVc = new BigDecimal(schema.Price).divide(new BigDecimal(100)).setScale(2).toString();
		String text = "";
		if (schema.Price > CashierPricing.getInstance().getPrice()) {
			long fee = schema.Price - CashierPricing.getInstance().getPrice();
			String strFee = new BigDecimal(fee).divide(new BigDecimal(100)).setScale(2).toString();
			text = activity.getString(ResourceUtil.getStringId(activity, "ipay_aibeibi_pay_tips_commission"), strVc, strFee);
		} else {
			text = activity.getString(ResourceUtil.getStringId(activity, "ipay_aibeibi_pay_tips"), strVc);
		}
		new IPayAlertDialog.Builder(activity).setMessage(text).setCloseButtonOnClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setConfirmButtonText(activity.getString(ResourceUtil.getStringId(activity, "ipay_confirm_pay"))).setConfirmButtonOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SdkMainPayHub.getInstance().startPay(activity, OrderBean.buildPayOrderBean(schema),payTypePosition);
			}
		}).show();
	}

	/**
	 * Offers to open the charging flow; the other button only closes the dialog, leaving the list
	 * on screen so another method can be chosen.
	 */
	private void showRechargeDialog() {
		String rechargeTips = activity.getString(ResourceUtil.getStringId(activity, "ipay_tips_recharge_aibeibi"));
		String btnRecharge = activity.getString(ResourceUtil.getStringId(activity, "ipay_goto_recharge"));
		String btnOthers = activity.getString(ResourceUtil.getStringId(activity, "ipay_charge_type_item_other"));

		new IpayCommonDialog.Builder(activity).setMessageCenter(true).setMessage(rechargeTips).setPositiveButton(btnRecharge, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SdkMainPayHub.getInstance().gotoCharge(activity);
				dialog.dismiss();
				dialog.cancel();
			}
		}).setNegativeButton(btnOthers, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * The positive button hands off to the activity's account method; the other button only closes
	 * the dialog.
	 */
	private void showLoginDialog() {
		String loginTips = activity.getString(ResourceUtil.getStringId(activity, "ipay_account_security_tips"));
		String btnLogin = activity.getString(ResourceUtil.getStringId(activity, "ipay_goto_login"));
		String btnOthers = activity.getString(ResourceUtil.getStringId(activity, "ipay_charge_type_item_other"));

		new IpayCommonDialog.Builder(activity).setMessageCenter(true).setMessage(loginTips).setPositiveButton(btnLogin, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.account(activity);
				dialog.dismiss();
				dialog.cancel();
			}
		}).setNegativeButton(btnOthers, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * Draws each entry of payTypes. getCount reads payTypes.size(), so the list must be non-null
	 * whenever this adapter is attached.
	 */
	class PayTypeAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater inflater = null;
		/**
		 * The value -1 leaves every row unchecked until setSelectedIndex is called.
		 */
		private int selectedIndex = -1;

		public PayTypeAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return payTypes.size();
		}

		/**
		 * Rows read payTypes by position directly, so no item object is returned.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int newposition) {
			return newposition;
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		/**
		 * Inflates a row only when no recycled view is offered and otherwise reuses its cached
		 * holder. It then rebinds the icon, check mark, name, message, discount and background,
		 * because a recycled row still carries the previous entry's state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "ipay_ui_pay_type_item"), parent, false);

				holder.topLayout = (LinearLayout) convertView.findViewById(ResourceUtil.getId(context, "ll_pay_type_item_top"));
				holder.iconView = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "iv_pay_type_icon"));
				holder.rightIcon = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "iv_item_right"));
				holder.nameView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_pay_type_name"));
				holder.discountView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_pay_type_discount"));
				holder.msgView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_pay_type_msg"));
				holder.rootLayout = (RelativeLayout) convertView.findViewById(ResourceUtil.getId(context, "rl_list_view_item"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final PayTypesSchema paySchema = (PayTypesSchema) payTypes.get(position);

			// 处理渠道图标
			int resId = PayTypeChecks.getIconRes(context, paySchema.Key);
			// A non-zero id means a bundled drawable exists for the key; otherwise the icon loads
			// from the cashier's icon base URL followed by the key.
			if (resId != 0) {
				holder.iconView.setTag(paySchema.Key);// 由于ListView复用item会导致view的混乱 ，这里tag根据key去绑定，而不是根据url
				if (holder.iconView.getTag() != null && paySchema.Key.equals(holder.iconView.getTag())) {
					holder.iconView.setImageResource(resId);
				}
			} else {
				// The URL is stored as the view's tag, so the load callback sets the bitmap only
				// if the view is still bound to that URL; a recycled row rebound to another entry
				// keeps its newer image. Callbacks are posted to the UI thread through the
				// context, which therefore has to be an Activity.
				String icon = CashierPricing.getInstance().getIconUrl() + paySchema.Key;
				holder.iconView.setTag(icon);
				PayDataCleaner.getInstance().display(holder.iconView, icon, new ImageDownloader.ImageListener() {

					@Override
					public void onImageLoaded(final Bitmap bitmap, final ImageView imageView, final String url) {
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (imageView.getTag() != null && url.equals(imageView.getTag())) {
									imageView.setImageBitmap(bitmap);
								}
							}
						});
					}

					@Override
					public void onLoadFailed(final ImageView imageView, final String url, ImageDownloader.ImageFallback failType) {
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
							}
						});
					}
				});
			}

			// Reset on every bind because bindBlockedItem hides it, and a recycled row would
			// otherwise stay hidden.
			holder.rightIcon.setVisibility(View.VISIBLE);// 默认右侧点击图标显示
			if (selectedIndex == position) {
				holder.rightIcon.setImageResource(ResourceUtil.getDrawableId(context, "ipay_ui_checked"));
			} else {
				holder.rightIcon.setImageResource(ResourceUtil.getDrawableId(context, "ipay_ui_unchecked"));
			}

			holder.nameView.setText(paySchema.Name);
			DescSchema desc = paySchema.Desc;
			// An empty Block means usable: white background with Desc's tag and discount, or both
			// hidden when there is no Desc. A non-empty Block always gets the grey blocked style,
			// whatever Desc holds.
			if (TextUtils.isEmpty(paySchema.Block)) {// 未封禁
				if (desc != null) {
					if (!TextUtils.isEmpty(paySchema.Block)) {
						int not_available_bg = Color.parseColor("#f5f5f9");
						this.bindBlockedItem(position, holder, not_available_bg);
					} else {
						int available_bg = Color.parseColor("#ffffff");
						this.setItemBackground(holder, available_bg);
						this.bindTagAndDiscount(holder, desc.tag, desc.discount);
					}
				} else {
					int available_bg = Color.parseColor("#ffffff");
					this.setItemBackground(holder, available_bg);
					this.bindTagAndDiscount(holder, "", "");
				}
			} else {// 优先判断封禁
				int not_available_bg = Color.parseColor("#f5f5f9");
				this.bindBlockedItem(position, holder, not_available_bg);
			}

			return convertView;
		}

		private void setItemBackground(ViewHolder holder, int bg) {
			holder.rootLayout.setBackgroundColor(bg);
		}

		/**
		 * An empty value hides its view with GONE, so a recycled row never shows an earlier
		 * entry's text.
		 */
		private void bindTagAndDiscount(ViewHolder holder, final String tag, final String discount) {
			if (!TextUtils.isEmpty(tag)) {
				holder.msgView.setText(tag);
				holder.msgView.setVisibility(View.VISIBLE);
			} else {
				holder.msgView.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(discount)) {
				holder.discountView.setText(discount);
				holder.discountView.setVisibility(View.VISIBLE);
			} else {
				holder.discountView.setVisibility(View.GONE);
			}
		}

		/**
		 * Shows the Block text in the message slot, hides the discount, and makes the check mark
		 * INVISIBLE, which keeps its space so the row layout does not shift.
		 */
		private void bindBlockedItem(int position, ViewHolder holder, int bg) {
			holder.rootLayout.setBackgroundColor(bg);// 封禁状态颜色灰色
			holder.msgView.setVisibility(View.VISIBLE);
			final PayTypesSchema schema = (PayTypesSchema) payTypes.get(position);
			holder.msgView.setText(schema.Block);
			holder.discountView.setVisibility(View.GONE);
			holder.rightIcon.setVisibility(View.INVISIBLE);// 禁用点击icon消失

		}
	}

	/**
	 * Puts the localized confirm label before the amount in hundredths: 1990 becomes label plus
	 * 19.90, and 5 becomes label plus 0.05.
	 */
	private String formatPrice(long price) {
		String priceText = activity.getString(ResourceUtil.getStringId(activity, "ipay_ui_pay_hub_ensure_pay")) + new BigDecimal(price).divide(new BigDecimal(100)).setScale(2).toString();
		return priceText;
	}

	/**
	 * A ListView that takes the full height of all its rows rather than scrolling them itself.
	 */
	public class MyListView extends ListView {

		public MyListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// An AT_MOST spec with a very large size makes ListView measure every row and report
			// their summed height; shifting right by 2 keeps the size within the bits a
			// MeasureSpec leaves for it.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}
}
