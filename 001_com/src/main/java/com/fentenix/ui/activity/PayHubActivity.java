/*
 * Shows a cashier screen. It picks a landscape or portrait layout, binds the title bar, order
 * details, service-center links and payment-method list, and fills them from the CashierPricing
 * singleton. onCreate only binds views; onResume calls onPayStateChanged, which runs fillPayInfo
 * and then refreshPayTypeList. The same fill also runs when the person center returns one of two
 * result codes. The payment list starts with at most three entries and switches to all of them
 * once the "more" row is tapped. Back and the title's left icon both open a confirm dialog that
 * can report a cancelled payment and close the hub.
 */
package com.fentenix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.image.PayDataCleaner;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.sdk.main.SdkMainBegsession;
import com.fentenix.sdk.main.SdkMainPayHub;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.ui.widget.IpayCommonDialog;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.ToastUtil2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayHubActivity extends PayBaseActivity implements View.OnClickListener {

	private TextView tvWaresName;// 商品名称
	private TextView tvPrice;// 商品总价
	private LinearLayout llNotice;
	private TextView tvNotice;// 通知信息
	private TextView tvWaresOrderId;// 支付单ID

	private TextView submitButton;// 提交按钮
	private TextView submitButtonHover;// 提交按钮，展开更多支付方式后显示

	private LinearLayout llQqCenterService;
	private LinearLayout llQqCenterServiceBottom;
	private LinearLayout llPayList;
	private LinearLayout llMorePayType;

	private TextView tvPayHubQq;
	private TextView tvPayHubQqBottom;
	/**
	 * Reused on every refresh: cleared and refilled from the schema list, then handed to a new
	 * PayTypeListView.
	 */
	private List payTypes = new ArrayList();// 列表中显示的支付方式

	/**
	 * 标题栏相关的布局
	 */
	private TextView titleMiddle;// 标题
	private TextView titleRight;// 右侧标题，为登录或用户中心

	/**
	 * 是否显示所有支付方式
	 */
	private boolean showAllPayTypes = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater layoutInflater = getLayoutInflater();
		View layout = null;
		// Only the two landscape orientations get the horizontal layout; any other requested
		// orientation, including unspecified, gets the vertical one.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			// 横屏
			layout = (View) layoutInflater.inflate(
					ResourceUtil.getLayoutId(this, "ipay_ui_pay_hub_layout_h"), null);
		} else {
			// 纵屏
			layout = (View) layoutInflater.inflate(
					ResourceUtil.getLayoutId(this, "ipay_ui_pay_hub_layout_v"), null);
		}

		setContentView(layout);
		// Views are bound here, but nothing is filled until onResume, which needs these fields to
		// be non-null first.
		initViews(layout);
	}

	private void initViews(View v) {
		if (v == null) {
			return;
		}
		// The title-bar views are looked up on the activity rather than on the inflated layout v.
		ImageView activity_title_bar_left = (ImageView) this
				.findViewById(ResourceUtil.getId(this,
						"activity_title_bar_left"));
		titleMiddle = (TextView) this.findViewById(ResourceUtil.getId(this,
				"activity_title_bar_middle"));
		titleRight = (TextView) this.findViewById(ResourceUtil.getId(this,
				"activity_title_bar_right"));
		activity_title_bar_left.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		setVersionLongClick(titleMiddle);

		tvWaresName = (TextView) v.findViewById(ResourceUtil.getId(this,
				"tv_wares_name_aipay"));
		tvPrice = (TextView) v.findViewById(ResourceUtil.getId(this,
				"tv_price_aipay"));
		llNotice = (LinearLayout) v.findViewById(ResourceUtil.getId(this,
				"ll_notice_aipay"));
		tvNotice = (TextView) v.findViewById(ResourceUtil.getId(this,
				"tv_notice_aipay"));
		tvWaresOrderId = (TextView) v.findViewById(ResourceUtil
				.getId(this, "tv_wares_order_id_aipay"));

		submitButton = (TextView) v.findViewById(ResourceUtil.getId(this,
				"tv_bottom_submit_btn"));
		// Starting state: the normal submit button is shown and the hover one is hidden, which
		// refreshPayTypeList uses to decide which button the list receives.
		submitButton.setVisibility(View.VISIBLE);
		submitButtonHover = (TextView) v.findViewById(ResourceUtil.getId(this,
				"tv_bottom_submit_btn_hover"));
		submitButtonHover.setVisibility(View.GONE);

		llPayList = (LinearLayout) v.findViewById(ResourceUtil.getId(this,
				"ll_pay_list"));
		llMorePayType = (LinearLayout) v.findViewById(ResourceUtil.getId(this,
				"ll_more_paytype"));
		llMorePayType.setOnClickListener(this);
		tvPayHubQq = (TextView) v.findViewById(ResourceUtil.getId(this,
				"tv_pay_hub_qq"));
		v.findViewById(ResourceUtil.getId(this, "tv_pay_hub_service_center"))
				.setOnClickListener(this);
		llQqCenterService = (LinearLayout) v.findViewById(ResourceUtil.getId(this,
				"ll_qq_center_service"));
		llQqCenterService.setVisibility(View.GONE);
		llQqCenterServiceBottom = (LinearLayout) v.findViewById(ResourceUtil.getId(
				this, "ll_qq_center_service_bottom"));
		// INVISIBLE rather than GONE, so the bottom service block keeps its space;
		// refreshPayTypeList shows it when there are more than three pay types.
		llQqCenterServiceBottom.setVisibility(View.INVISIBLE);
		tvPayHubQqBottom = (TextView) v.findViewById(ResourceUtil.getId(this,
				"tv_pay_hub_qq_bottom"));
		v.findViewById(ResourceUtil.getId(this, "tv_pay_hub_service_center_bottom"))
				.setOnClickListener(this);
	}

	private void fillPayInfo() {
		/**
		 * 填充商品名、金额、客服QQ、订单号、标题栏及通知信息，然后刷新支付方式列表
		 * */
		tvWaresName.setText(CashierPricing.getInstance().getGName());
		// The price is divided by 100 and forced to two decimals, so 1999 becomes 19.99 and 500
		// becomes 5.00. setScale(2) with no rounding mode only works because dividing by 100 never
		// leaves more than two decimals for a whole-number input.
		String sPrice = new BigDecimal(CashierPricing.getInstance().getPrice())
				.divide(new BigDecimal(100)).setScale(2).toString();
		tvPrice.setText(sPrice);

		tvPayHubQq.setText(CashierPricing.getInstance().getQQ());
		tvPayHubQqBottom.setText(CashierPricing.getInstance().getQQ());
		tvWaresOrderId.setText(CashierPricing.getInstance().getTransID());

		titleMiddle.setText("示例收银台");
		// A non-empty LName switches the right title to the user-center text; onClick uses the
		// same test to choose between the person center and the login flow.
		if (!TextUtils.isEmpty(CashierPricing.getInstance().getLName())) {
			this.titleRight.setText(getString(ResourceUtil.getStringId(this,
					"ipay_user_center")));
		} else {
			this.titleRight.setText(getString(ResourceUtil.getStringId(this,
					"ipay_ui_title_bar_normal_log")));
		}

		if (!TextUtils.isEmpty(CashierPricing.getInstance().getNotifyTitle())) {
			llNotice.setVisibility(View.VISIBLE);
			tvNotice.setText(CashierPricing.getInstance().getNotifyTitle());
		} else {
			llNotice.setVisibility(View.GONE);
		}
		// Runs last, so the list is rebuilt after the header data is in place.
		refreshPayTypeList();
	}

	/**
	 * 刷新支付列表，默认显示前3条，超过3条时显示“更多支付方式”入口；
	 * 展开后显示全部支付方式并隐藏该入口
	 */
	private void refreshPayTypeList() {
		payTypes.clear();
		List payTypesSchemaList = CashierPricing.getInstance()
				.getPayTypesSchemaList();
		// In expanded mode the submit buttons are left alone, because onClick has already swapped
		// them before calling showMorePayTypes.
		if (showAllPayTypes) {
			llMorePayType.setVisibility(View.GONE);
			for (PayTypesSchema payTypeParser : (List<PayTypesSchema>) payTypesSchemaList) {
				payTypes.add(payTypeParser);
			}
		} else {
			// With five schemas, for example, the "more" row and bottom QQ block are shown and
			// only indexes 0, 1 and 2 go into payTypes. With three or fewer, all of them go in and
			// the row stays hidden.
			if (payTypesSchemaList.size() <= 3) {
				llMorePayType.setVisibility(View.GONE);
				submitButton.setVisibility(View.VISIBLE);
				submitButtonHover.setVisibility(View.GONE);
			} else {
				llMorePayType.setVisibility(View.VISIBLE);
				llQqCenterServiceBottom.setVisibility(View.VISIBLE);
				submitButton.setVisibility(View.VISIBLE);
				submitButtonHover.setVisibility(View.GONE);
			}

			for (int i = 0; i < payTypesSchemaList.size(); i++) {
				if (i < 3) {
					payTypes.add(payTypesSchemaList.get(i));
				}
			}
		}

		// Whichever submit button is visible goes to the list view. If neither is visible, null is
		// passed.
		TextView button = null;
		if (View.VISIBLE == submitButton.getVisibility()) {
			button = submitButton;
		} else if (View.VISIBLE == submitButtonHover.getVisibility()) {
			button = submitButtonHover;
		}
		PayTypeListView listView = new PayTypeListView(this, payTypes, button);
		// Old list views are dropped first, so repeated refreshes do not stack copies.
		llPayList.removeAllViews();
		llPayList.addView(listView.initLayout(position));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == ResourceUtil.getId(this, "activity_title_bar_left")) {
			showCancelDialog();
		} else if (id == ResourceUtil.getId(this, "activity_title_bar_right")) {
			if (!TextUtils.isEmpty(CashierPricing.getInstance().getLName())) {
				openPersonCenter();
				Analytics.onEvent("cashier_click_usercenter");
			} else {
				account(this);
				Analytics.onEvent("cashier_click_login");
			}
		} else if (id == ResourceUtil.getId(this,
				"tv_pay_hub_service_center")) {
			openServiceCenter();
		} else if (id == ResourceUtil.getId(this,
				"tv_pay_hub_service_center_bottom")) {
			openServiceCenter();
		} else if (id == ResourceUtil.getId(this, "ll_more_paytype")) {
			// The button swap must happen before showMorePayTypes, because refreshPayTypeList
			// picks the visible button, and here that is the hover one.
			submitButtonHover.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.INVISIBLE);
			llQqCenterServiceBottom.setVisibility(View.GONE);
			// The top service block replaces the bottom one once the list is expanded.
			llQqCenterService.setVisibility(View.VISIBLE);
			showMorePayTypes();
			Analytics.onEvent("cashier_morepayment");
		}
	}

	private void openPersonCenter() {
		Intent intent = new Intent();
		intent.setClass(this, PersonCenterActivity.class);
		// Request code 0; onActivityResult ignores the request code and reacts only to the result
		// code.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 个人中心返回这两种结果码时重新填充支付信息
		switch (resultCode) {
		case 20170301:
		case 20170307:
			fillPayInfo();
			break;
		}
	}

	/**
	 * 显示更多支付列表
	 */
	private void showMorePayTypes() {
		this.showAllPayTypes = true;
		refreshPayTypeList();
	}

	@Override
	protected void onPayStateChanged() {
		this.fillPayInfo();
	}

	private void setVersionLongClick(View view) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				String message = getString(ResourceUtil.getStringId(PayHubActivity.this,
						"ipay_pay_version"))
						+ ABSHeader.Version_SDK;
				new IpayCommonDialog.Builder(
						PayHubActivity.this)
						.setMessageCenter(true)
						.setMessage(message)
						.setPositiveButton(
								getString(ResourceUtil
										.getStringId(PayHubActivity.this,
												"ipay_common_alert_dialog_ensure")),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										dialog.cancel();
									}
								}).show();
				return false;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; it goes through the same confirm dialog as the
		// title's left icon.
		showCancelDialog();
	}

	private void showCancelDialog() {
		new IpayCommonDialog.Builder(PayHubActivity.this)
				.setMessageCenter(true)
				.setMessage(
						getString(ResourceUtil.getStringId(this,
								"ipay_common_alert_dialog_tip")))
				.setPositiveButton(
						getString(ResourceUtil
								.getStringId(PayHubActivity.this,
										"ipay_common_alert_dialog_ensure")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Analytics.onEvent("cashier_cancel");
								// Reports status 2 with an empty second argument and the localized
								// cancel text. The hub is then torn down and the activity
								// finished, in that order.
								SdkMainBegsession.getInstance().onPayResult(
										2,
										"",
										getString(ResourceUtil.getStringId(
												PayHubActivity.this,
												"ipay_cancel_pay")));
								SdkMainPayHub.getInstance().onDestroy();
								finishFullPyaHub();
								dialog.dismiss();
								dialog.cancel();
							}
						})
				.setNegativeButton(
						getString(ResourceUtil
								.getStringId(PayHubActivity.this,
										"ipay_common_alert_dialog_cancel")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Negative choice only closes the dialog and leaves the payment
								// screen open.
								dialog.dismiss();
								dialog.cancel();
							}
						}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refills all displayed data on every resume, then re-registers this activity's handler
		// with SdkMainPayHub.
		onPayStateChanged();
		SdkMainPayHub.getInstance().setHandler(handler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared payment data and toast helper when the activity is destroyed.
		PayDataCleaner.getInstance().clearInstance();
		ToastUtil2.release();
	}
}
