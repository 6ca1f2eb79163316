/*
 * Builds the list of charge methods and handles taps on it. initLayout wraps a fully expanded
 * ListView in a vertical LinearLayout and binds it to an inner adapter. The adapter reads
 * schemaList, the same list the click handler indexes by position. A tap on a game or phone card
 * fetches card config behind a loading dialog and then opens the card flow; any other tap opens
 * SelectAmountActivity with the chosen PayTypesSchema. Per-row notes come from the showInfos map,
 * which is captured once at construction and keyed by the schema ID as a string.
 */
package com.fentenix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.image.PayDataCleaner;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.sdk.main.UpdateConfigInfo;
import com.fentenix.ui.card.GamepayActivity;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.ui.widget.IPayLoadingDialog;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.PayTypeChecks;
import com.fentenix.utils.ToastUtil2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeTypeListView implements AdapterView.OnItemClickListener {
	private PayBaseActivity activity;
	private List schemaList;
	private Map showInfos;
	/**
	 * A tap is acted on only if more than this many milliseconds have passed since the last
	 * accepted tap.
	 */
	private long clickIntervalMillis =1000;
	/**
	 * Starting at -1 lets the first tap always pass the interval check.
	 */
	private long lastClickTime =-1;

	public ChargeTypeListView(PayBaseActivity activity, List schemaList) {
		this.activity = activity;
		this.schemaList = schemaList;
		showInfos = ViewInfoCache.getInstance().getAllShows();

	}


	

	/**
	 * 加载一个listview
	 * 
	 */
	public LinearLayout initLayout() {
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	

		MyListView listView = new MyListView(activity,null);
		listView.setDividerHeight(0);
		// The adapter is an inner class, so it reads schemaList and showInfos from this object.
		listView.setAdapter(new PayTypeListAdapter(activity));
		listView.setOnItemClickListener(this);
		linearLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return linearLayout;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.
	 * widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Map map = new HashMap();
		long current=System.currentTimeMillis();
		// Example: a tap accepted at t=5000 and a second at 5800 gives 800, which is not over
		// 1000, so the second is ignored and lastClickTime stays 5000; a tap at 6001 passes.
		if(current-lastClickTime>clickIntervalMillis){
			lastClickTime=current;
			onPayTypeSelected(position);
		}
		// The analytics event fires on every tap, throttled or not; paytype is added only when the
		// list and its entry are non-null.
		if (schemaList != null && schemaList.get(position) != null)
			map.put("paytype", String.valueOf(((PayTypesSchema) schemaList
					.get(position)).ID));
		Analytics.reportEvent("recharge_click_pay", map);
	}
    private void onPayTypeSelected(int position){
    	 PayTypesSchema paySchema = (PayTypesSchema) schemaList.get(position);
    	 // Game and phone cards go through openChargeCard; every other type goes to the amount
    	 // screen.
    	 if(PayTypeChecks.isGameCard(paySchema.Key)||PayTypeChecks.isPhoneCard(paySchema.Key)){
    		 openChargeCard(paySchema);
    		 return;
    	 }
    	 Intent intent = new Intent();
    	 intent.setClass(activity, SelectAmountActivity.class);
    	 intent.putExtra(SelectAmountActivity.TAG, paySchema);
    	 activity.startActivity(intent);
    }
	
	private void openChargeCard(final PayTypesSchema paySchema) {
		// Both callback branches dismiss this dialog before they act.
		IPayLoadingDialog.showDialog(activity,
				activity.getString(ResourceUtil.getStringId(activity, "ipay_common_loading")));
		UpdateConfigInfo.getInstance().updateChargeCardInfo(activity, paySchema, new UpdateConfigInfo.CallBack() {
			public void onFail(String msg) {
				IPayLoadingDialog.dismissDialog();
				ToastUtil2.showCenter(activity, msg);
			}
			public void onSuccess() {
				IPayLoadingDialog.dismissDialog();
				Intent intent = new Intent();
				intent.setClass(activity, GamepayActivity.class);
				intent.putExtra("PayTypesSchema", paySchema);
				// Passes isCharge=true alongside the schema for GamepayActivity to read.
				intent.putExtra("isCharge", true);
				activity.startActivity(intent);
			}
		});
	}
	
	/**
	 * Holds one row's child views so a recycled row does not repeat its findViewById lookups.
	 */
	private class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView discount;
		public TextView msg;
	}

	public class PayTypeListAdapter extends BaseAdapter {
		Context context;
		 private LayoutInflater inflater=null;
		public PayTypeListAdapter(Context context) {
			this.context = context;
			inflater=LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return schemaList.size();

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row ID.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
            // Only a fresh row is inflated and has its views looked up; a recycled convertView
            // brings back its holder through its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(ResourceUtil.getLayoutId(
                                context,"ipay_ui_charge_type_item"), parent, false);

                viewHolder.icon = (ImageView) convertView
                                .findViewById(ResourceUtil.getId(context,
                                                "iv_pay_type_icon"));
                viewHolder.name = (TextView) convertView
                                .findViewById(ResourceUtil.getId(context,
                                                "tv_pay_type_name"));
                viewHolder.discount = (TextView) convertView
                                .findViewById(ResourceUtil.getId(context,
                                                "tv_pay_type_discount"));
                viewHolder.msg = (TextView) convertView
                                .findViewById(ResourceUtil.getId(context,
                                                "tv_pay_type_msg"));

                convertView.setTag(viewHolder);
    	    } else {
                viewHolder = (ViewHolder) convertView.getTag();
	        }
	        
	
			final PayTypesSchema paySchema = (PayTypesSchema) schemaList
					.get(position);
			int iconId = PayTypeChecks.getPayTypeIcon(activity, paySchema.Key);

			// A non-zero id means a bundled icon exists; otherwise the icon is fetched from the
			// pricing icon URL followed by the schema Key.
			if (iconId != 0) {
				viewHolder.icon.setTag(paySchema.Key);
				if(viewHolder.icon.getTag() != null && paySchema.Key.equals(viewHolder.icon.getTag())){
					viewHolder.icon.setImageResource(iconId);
				}
				
			} else {
				String url = CashierPricing.getInstance().getIconUrl() + paySchema.Key; 
				
				// Tagging the view with the URL lets PayTypeIconCallback drop a bitmap that
				// arrives after the row has been reused for another entry, whose tag then differs.
				viewHolder.icon.setTag(url);
				PayDataCleaner.getInstance().display(
						viewHolder.icon,
						url,
						new PayTypeIconCallback(this));
			}
			viewHolder.name.setText(paySchema.Name);
			 // The discount view is hidden for every row.
			 viewHolder.discount.setVisibility(View.GONE);
			 	 
	        // The note shows only when showInfos has a non-empty string for this ID; every other
	        // path hides it, so a recycled row never keeps an old note.
	        if(showInfos != null ){
	                String msg = (String) showInfos.get(String.valueOf(paySchema.ID));
	                if(msg != null && !"".equals(msg)){
	                        viewHolder.msg.setText(msg);
	                        viewHolder.msg.setVisibility(View.VISIBLE);
	                }else{
	                        viewHolder.msg.setVisibility(View.GONE);
	                }
	        }else{
	                viewHolder.msg.setVisibility(View.GONE);
	        }
			return convertView;
		}
	}

	
	public class MyListView extends ListView{
		public MyListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		// 用最大高度测量，使列表完整展开
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
			// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
			// bits carry the mode, so AT_MOST with this size lets every row be measured.
			int measureSpec=View.MeasureSpec
			.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					View.MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, measureSpec);
		}
	}
}
