/*
 * Shows a grid of recharge amounts for one payment type, plus a free-entry cell, and starts a
 * charge for the chosen amount. onCreate wires the views, then onPayStateChanged builds the amount
 * list and creates a SelectAmountGridView. The grid's callback reports each tile tap or typed
 * amount back here. The callback and onAmountChanged refresh the text showing what will be
 * credited after the payment type's rate fee. The confirm button reads the grid's selected amount
 * and scales it by 100; when a rate applies, a dialog asks for confirmation before an order goes
 * to SdkMainPayHub. initViews must run before onPayStateChanged because the latter writes to
 * titleText and virtualCurrencyText.
 */
package com.fentenix.ui.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.interfaces.network.protocol.schemas.RechargeSelectsSchema;
import com.fentenix.log.Logger2;
import com.fentenix.sdk.main.SdkMainPayHub;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.ui.widget.IpayCommonDialog;
import com.fentenix.utils.AmountFormatter;
import com.fentenix.utils.Analytics;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择充值金额界面
 * 
 */
public class SelectAmountActivity extends PayBaseActivity implements View.OnClickListener {

	/**
	 * Created on the first onPayStateChanged and kept afterwards; its selected amount is in whole
	 * units, which this activity multiplies by 100 before charging.
	 */
	private SelectAmountGridView amountGrid;

	/**
	 * Integer amounts shown in the grid; the last entry backs the free-entry input cell rather
	 * than a preset tile.
	 */
	private List amountList;

	private LinearLayout gridContainer;

	/**
	 * Read from the launching intent; its RechrRate and Price feed the fee calculations below.
	 */
	private PayTypesSchema payType;

	/**
	 * Shows the amount credited after the rate fee for the current selection.
	 */
	private TextView virtualCurrencyText;

	private TextView titleText;
	/**
	 * Also the intent extra key under which the payment type arrives.
	 */
	public static final String TAG = SelectAmountActivity.class.getSimpleName();
	
	/**
	 * Fetched lazily from amountGrid on the first selection change, because the grid's adapter
	 * only exists after initLayout.
	 */
	private SelectAmountGridView.AmountAdapter gridAdapter;
	
	/**
	 * The position equals amountList.size() - 1 when the value came from the input cell, which is
	 * how the activity tells typed amounts from tile clicks.
	 */
	public interface OnCallBackGridView{
		/**
		 * 金额项被选中或输入金额变化时回调
		 * 
		 * @param position 金额项的位置
		 */
		void onCallBack(int position);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "ipay_ui_select_amount_layout"));

		initViews();
		onPayStateChanged();

	}

	private void initViews() {

		ImageView backImage = (ImageView) findViewById(ResourceUtil.getId(this, "activity_title_bar_left"));
		titleText = (TextView) findViewById(ResourceUtil.getId(this, "activity_title_bar_middle"));
		TextView nextImage = (TextView) findViewById(ResourceUtil.getId(this, "activity_title_bar_right"));
		backImage.setOnClickListener(this);

		String title = getString(ResourceUtil.getStringId(this, "ipay_select_recharge_amount"));
		titleText.setText(title);
		// The right-hand title bar element is not used on this screen.
		nextImage.setVisibility(View.GONE);

		virtualCurrencyText = (TextView) findViewById(ResourceUtil.getId(this, "tv_VirtualCurrency"));
		TextView virtualCoinUnitText = (TextView) findViewById(ResourceUtil.getId(this, "tv_VirtualCurrency_unit"));
		virtualCoinUnitText.setText("乐点币");
		//确认充值按钮
		Button confirmButton = (Button) findViewById(ResourceUtil.getId(this, "btn_submit_pay"));
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitAmount();
			}
		});
		
		RelativeLayout baseLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "rl_select_amount"));
		
		gridContainer = (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_gridview"));
		ScrollView scrollView = (ScrollView) findViewById(ResourceUtil.getId(this, "sv_select_amount"));
		LinearLayout paySdkLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_select_amount"));
		{
			//将布局背景设置为白色
			String whiteBackgroundColor= "#ffffff";
			baseLayout.setBackgroundColor(Color.parseColor(whiteBackgroundColor));
			gridContainer.setBackgroundColor(Color.parseColor(whiteBackgroundColor));
			scrollView.setBackgroundColor(Color.parseColor(whiteBackgroundColor));
			paySdkLayout.setBackgroundColor(Color.parseColor(whiteBackgroundColor));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(this, "activity_title_bar_left")) {
			finish();
			Analytics.onEvent("recharge_backtolist");
		}

	}

	@Override
	protected void onPayStateChanged() {
		// The title becomes the payment type's name followed by the charge label.
		payType = (PayTypesSchema) getIntent().getSerializableExtra(TAG);
		String title = getString(ResourceUtil.getStringId(this, "ipay_person_center_charge"));
		titleText.setText(payType.Name.concat(title));

		amountList = new ArrayList();
		ArrayList chargeSelectsList = CashierPricing.getInstance().getChargeSelectsList();
		// If several server options are marked Selected, the last one wins; with none marked, the
		// first tile starts highlighted.
		int selectIndex = 0;
		if (chargeSelectsList != null && chargeSelectsList.size() > 0) {
			for (int i = 0; i < chargeSelectsList.size(); i++) {
				RechargeSelectsSchema schema = (RechargeSelectsSchema) chargeSelectsList.get(i);
				amountList.add((int) schema.Rechr);
				if (schema.Selected) {
					selectIndex = i;
				}
			}
			// Placeholder value for the input cell; it becomes the selected amount if that cell is
			// tapped before anything is typed.
			amountList.add(1000);
		} else {
			// Fallback presets when no server options are cached; 1000 again fills the input cell
			// slot.
			amountList.add(1);
			amountList.add(10);
			amountList.add(100);
			amountList.add(1000);
		}

		// The grid is built only on the first call; later calls just swap the new list into the
		// existing adapter.
		if (amountGrid == null) {
			amountGrid = new SelectAmountGridView(this, amountList, new OnCallBackGridView() {
				
				@Override
				public void onCallBack(int position) {
					// Typed amount: the credited value subtracts the payment type's Price before
					// the fee. Example: typed 50, Price 0, RechrRate 5 gives value 5000, fee 5000
					// × 0.05 = 250, and (5000 − 250) / 10 = 475.00, passed on as 47500.
					if(position == amountList.size() - 1){
						int value = amountGrid.getSelectedAmount() * 100;
						DecimalFormat df = new DecimalFormat("0.00");
						int price = (int) (value - payType.Price);
						int fee = 0;
						if (payType.RechrRate > 0) {
							// The rate is divided by 100 and truncated to two decimals, so
							// fractions of a percent are dropped; intValue then truncates the fee
							// itself.
							fee = (int) (new BigDecimal(price).multiply(new BigDecimal(payType.RechrRate).divide(new BigDecimal(100), 2, BigDecimal.ROUND_DOWN)).intValue());
						}
						String amount = df.format(new BigDecimal(price - fee).divide(new BigDecimal(10)));
						String ret = AmountFormatter.format(Float.valueOf(amount).floatValue() * 100, "");
						
						updateAmountText(ret);
					}else{
						// Preset tile: the credited text comes from getYuanAmount, which does not
						// subtract Price.
						onAmountChanged(amountGrid.getSelectedAmount());					
					}
				}
			});
			// Five columns when the activity is locked to landscape, otherwise four. initLayout
			// fires a synthetic click on selectIndex, so the callback runs before the view is
			// added.
			int orientation = getRequestedOrientation();
			if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				gridContainer.addView(amountGrid.initLayout(5, selectIndex));			
			}else{
				gridContainer.addView(amountGrid.initLayout(4, selectIndex));
			}
		} else {
			amountGrid.setDataList(amountList);
		}
		
		if (null != amountList && amountList.size() > 0) {
			// Runs after initLayout's synthetic click, so it overwrites the text the callback just
			// set.
			virtualCurrencyText.setText(AmountFormatter.format(getYuanAmount(amountGrid.getSelectedAmount()) * 10000, "") + " ");
		} else {
			Logger2.debug(TAG, "recharge amount list is empty~~~~~");
		}
	}

	private void submitAmount() {
		int amount = amountGrid.getSelectedAmount();
		// A zero selection gets a toast instead of a charge.
		if (amount <= 0) {
			showToastAtCenter(getString(ResourceUtil.getStringId(this, "ipay_amount_error_tips")));
			return;
		} else {
			startRecharge(amount * 100);
		}
	}

	/**
	 * amount is already scaled by 100. With a positive RechrRate, a dialog shows amount, fee and
	 * credited sum; only its positive button starts the charge, and the negative one closes the
	 * screen. Without a rate the charge starts at once.
	 */
	private void startRecharge(final int amount) {
		DecimalFormat df = new DecimalFormat("0.00");

		if (payType.RechrRate > 0) {
			// Example: amount 5000, Price 0, RechrRate 10 gives fee 500 and amount2 = 4500 / 10 =
			// 450.00, which the message shows multiplied by 100.
			int price = (int) (amount - payType.Price);
			int fee = 0;
			if (payType.RechrRate > 0) {
				fee = (int) (new BigDecimal(price).multiply(new BigDecimal(payType.RechrRate).divide(new BigDecimal(100), 2, BigDecimal.ROUND_DOWN)).intValue());
			}
			String amount2 = df.format(new BigDecimal(price - fee).divide(new BigDecimal(10)));
			Logger2.debug(TAG, "The actual to account:" + amount2);
			String message = getString(ResourceUtil.getStringId(this, "ipay_sub_game_chargefeee_tips"),
					AmountFormatter.format(amount, ""), AmountFormatter.format(fee, ""),
					AmountFormatter.format(Float.valueOf(amount2).floatValue() * 100, "乐点币"));
			new IpayCommonDialog.Builder(this).setMessageCenter(true).setMessage(message)
					.setPositiveButton(getString(ResourceUtil.getStringId(this, "ipay_recharge_continue")), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The order carries the scaled amount, not the credited one.
							SdkMainPayHub.getInstance().startCharge(SelectAmountActivity.this,
									OrderBean.buildChargeOrderBean(payType, amount));
							dialog.dismiss();
							dialog.cancel();
						}
					}).setNegativeButton(getString(ResourceUtil.getStringId(this, "ipay_recharge_type_other")), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog.cancel();
							finish();
						}
					}).show();
		} else {
			SdkMainPayHub.getInstance().startCharge(SelectAmountActivity.this, OrderBean.buildChargeOrderBean(payType, amount));
		}
	}

	/**
	 * Applies the truncated rate fee to x and divides by 10. Example: x 100 with RechrRate 5 gives
	 * fee 5 and (100 − 5) / 10 = 9.5, which callers multiply by 10000.
	 */
	private double getYuanAmount(int x) {
		if (payType.RechrRate > 0) {
			int fee = (int) (new BigDecimal(x).multiply(new BigDecimal(payType.RechrRate).divide(new BigDecimal(100), 2,
					BigDecimal.ROUND_DOWN)).intValue());
			return new BigDecimal(x - fee).divide(new BigDecimal(10)).doubleValue();
		}
		return new BigDecimal(x).divide(new BigDecimal(10)).doubleValue();
	}

	/**
	 * 选择了新的充值金额时调用
	 * 
	 * @param x
	 */
	private void onAmountChanged(int x) {
		if (null == gridAdapter) {
			gridAdapter = amountGrid.getImageAdapter();
		}

		// Re-renders the grid so the highlight and input styling follow the new selection.
		gridAdapter.notifyDataSetChanged();
		virtualCurrencyText.setText(AmountFormatter.format(getYuanAmount(x) * 10000, "").concat(" "));
	}
	
	/**
	 * 选择了新的充值金额时调用
	 * 
	 * @param amount
	 */
	private void updateAmountText(String amount) {
		// Same refresh as onAmountChanged, but takes text the typed-amount branch has already
		// formatted.
		if (null == gridAdapter) {
			gridAdapter = amountGrid.getImageAdapter();
		}

		gridAdapter.notifyDataSetChanged();
		virtualCurrencyText.setText(amount.concat(" "));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Ends the screen and logs the same event as the title bar back button before passing the
		// key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Analytics.onEvent("recharge_backtolist");
		}
		return super.onKeyDown(keyCode, event);
	}


}
