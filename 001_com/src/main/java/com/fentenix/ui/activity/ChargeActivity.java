/*
 * Shows a screen listing charge methods. On creation it inflates its layout and sets up the title
 * bar. It then gives the pricing singleton's charge-type list to a ChargeTypeListView and puts the
 * view that object builds into a container. Leaving through the title bar's left button or the
 * back key reports the same cancel event.
 */
package com.fentenix.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.utils.Analytics;

import java.util.ArrayList;

public class ChargeActivity extends PayBaseActivity implements View.OnClickListener {
	private ImageView mLeftView;
	private TextView mMiddleView;
	private TextView mRightView;
	private LinearLayout chargeLayout;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.setContentView(ResourceUtil.getLayoutId(this, "ipay_ui_charge_layout"));
		 // initTitleBar must run before loadChargeTypes because it looks up chargeLayout, which
		 // loadChargeTypes fills; in the other order chargeLayout would still be null.
		 initTitleBar();
		 loadChargeTypes();
	}


	private void initTitleBar() {
		mLeftView = (ImageView) findViewById(ResourceUtil.getId(this, "activity_title_bar_left"));
		mMiddleView = (TextView) findViewById(ResourceUtil.getId(this, "activity_title_bar_middle"));
		mRightView = (TextView) findViewById(ResourceUtil.getId(this, "activity_title_bar_right"));
		mLeftView.setOnClickListener(this);
		// The title is the localized string followed by a fixed literal suffix.
		String title = this.getString(ResourceUtil.getStringId(this,"ipay_person_center_charge")) + "\u7231\u8d1d\u5e01";
		mMiddleView.setText(title);
		mRightView.setVisibility(View.GONE);
		chargeLayout = (LinearLayout) this.findViewById(ResourceUtil.getId(this, "ll_charge_listview"));
		return;
	}

	@Override
	protected void onPayStateChanged() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(this, "activity_title_bar_left")) {
			this.finish();
			Analytics.reportEvent("recharge_click_canncel");
		}
	}
	
	
	private void loadChargeTypes(){
		 ArrayList list = CashierPricing.getInstance().getChargeTypesSchemaList();
         ChargeTypeListView listview = new ChargeTypeListView(this,list);
         // Clearing first means a repeated call replaces the list instead of adding a second copy.
         this.chargeLayout.removeAllViews();
     	 chargeLayout.addView(listview.initLayout());
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Analytics.reportEvent("recharge_click_canncel");
	}
}
