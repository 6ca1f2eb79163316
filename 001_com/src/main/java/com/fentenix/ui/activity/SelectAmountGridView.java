/*
 * Builds the grid of recharge amount tiles for SelectAmountActivity, whose last cell is a
 * digit-only field for a custom amount, and keeps the chosen amount. initLayout must run first,
 * since it creates the adapter that setDataList and getImageAdapter rely on, and it fires a
 * synthetic click so the initial selection reaches the activity's callback. Tile clicks go through
 * onItemClick and typed amounts through a TextWatcher set up in getView; both update
 * selectedAmount and call the callback with a position. getView also writes selectedAmount when it
 * renders the highlighted preset tile, so rendering and selection share that field.
 */
package com.fentenix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.ui.ui.ResourceUtil;

import java.util.List;

public class SelectAmountGridView implements OnItemClickListener {

	private LayoutInflater inflater = null;
	/**
	 * Shared with the activity; the last element stands for the input cell, and its value is what
	 * a click on that cell selects.
	 */
	private List amounts;
	private Context context;
	private MyGridView gridView;
	/**
	 * Whole units; stays 0 until initLayout's synthetic click, a render or typed input sets it.
	 */
	private int selectedAmount = 0;
	private AmountAdapter adapter;
	private SelectAmountActivity.OnCallBackGridView callBack;
	

	public SelectAmountGridView(Context context, List data, SelectAmountActivity.OnCallBackGridView callBack) {
		this.context = context;
		this.amounts = data;
		this.callBack = callBack;
		inflater = LayoutInflater.from(context);
	}

	public LinearLayout initLayout(int column, int curr) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		gridView = new MyGridView(context, null);
		gridView.setBackgroundResource(ResourceUtil.getColorId(context, "transparent_all"));
		gridView.setNumColumns(column);
		// Spacing values are in raw pixels.
		gridView.setHorizontalSpacing(20);
		gridView.setVerticalSpacing(20);
		gridView.setGravity(Gravity.CENTER);
		// A transparent selector leaves the adapter's own backgrounds as the only mark of the
		// chosen tile.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new AmountAdapter(context);
		adapter.setSelectedPosition(curr);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		layout.addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Calls this object's onItemClick with a null view for curr, which works because
		// onItemClick never reads the view; selectedAmount is set and the activity notified before
		// the layout is returned.
		OnItemClickListener listener = gridView.getOnItemClickListener();
		if (listener != null) {
			listener.onItemClick(gridView, null, curr, 0);
		}
		return layout;
	}

	public AmountAdapter getImageAdapter() {
		return adapter;
	}

	/**
	 * Needs initLayout to have run, since adapter is created there; null data is ignored.
	 */
	public void setDataList(List data) {
		if (data != null) {
			this.amounts = data;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * watcher is kept so a recycled row can detach its old listener before getting a new one;
	 * otherwise each render would stack another watcher on the same field.
	 */
	private class ViewHolder {
		TextView label;
		EditText input;
		TextWatcher watcher;
	}

	class AmountAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Set to -1 after a typed amount, so no preset tile stays highlighted.
		 */
		private int selectedPosition;
		/**
		 * True after a preset tile click, making the next render wipe the input text and hide the
		 * keyboard; a touch-up on the input resets it.
		 */
		private boolean clearing;

		public AmountAdapter(Context context) {
			super();
			this.context = context;
		}

		
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		
		public void setClearing(boolean clearing){
			this.clearing = clearing;
		}

		@Override
		public int getCount() {
			return amounts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Elements must be Integer; any other type fails this cast.
			Integer value = (Integer) amounts.get(position);
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "ipay_ui_select_amount_item"), parent, false);
				holder.label = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_select_amount"));
				holder.input = (EditText) convertView.findViewById(ResourceUtil.getId(context, "et_input_amount"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 最后一项为金额输入框
			if (position == getCount() - 1) {
				holder.label.setVisibility(View.GONE);
				holder.input.setVisibility(View.VISIBLE);
			} else {
				holder.label.setVisibility(View.VISIBLE);
				holder.input.setVisibility(View.GONE);
			}
			
			String yuan = context.getString(ResourceUtil.getStringId(context, "ipay_unit_yuan"));

			holder.label.setText(String.valueOf(value).concat(yuan));
			// Re-applied on every render: at most five digits, single line, digits only, so parsed
			// values stay within 0 to 99999.
			configureInput(holder.input);
			
			final String amountInputHint = context.getString(ResourceUtil.getStringId(context, "ipay_ui_select_amount_hint"));
			// This focus styling is then overridden by the clearing branch below in both cases, so
			// that branch decides the final look.
			if(holder.input.hasFocus()){
				holder.input.setBackgroundResource(ResourceUtil.getDrawableId(context, "ipay_bg_charge_input_color_stroke_7"));
				holder.input.setHint("");
			}else{
				holder.input.setBackgroundResource(ResourceUtil.getDrawableId(context, "ipay_bg_select_charge_item_color_1"));
				// The previous watcher is still attached here, but it ignores empty text.
				holder.input.setText("");
				holder.input.setHint(amountInputHint);
			}
			if(clearing){
				holder.input.setBackgroundResource(ResourceUtil.getDrawableId(context, "ipay_bg_select_charge_item_color_1"));
				holder.input.setText("");
				holder.input.setHint(amountInputHint);
			
				// Hides the keyboard only when some view in the activity has focus; the cast
				// expects the context to be an Activity.
				View focusView = ((Activity)context).getCurrentFocus();  
		        if(focusView != null){
		        	((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE))
		        	.hideSoftInputFromWindow(holder.input.getWindowToken(), 0);
		        }
			}else{
				holder.input.setBackgroundResource(ResourceUtil.getDrawableId(context, "ipay_bg_charge_input_color_stroke_7"));
				holder.input.setHint("");
			}
			
			holder.input.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Stops the grid and the enclosing ScrollView from taking over the gesture
					// while the field is touched.
					if(MotionEvent.ACTION_DOWN == event.getAction()){
						holder.input.getParent().requestDisallowInterceptTouchEvent(true);
					}else if(MotionEvent.ACTION_UP == event.getAction()){
						// Leaves the clearing state so the next render keeps the typed text and
						// the stroked style.
						clearing = false;
						holder.input.setBackgroundResource(ResourceUtil.getDrawableId(context, "ipay_bg_charge_input_color_stroke_7"));
						holder.input.setHint("");
						
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(holder.input, InputMethodManager.SHOW_FORCED);
					}
					// Returning false lets the EditText still handle the touch itself, gaining
					// focus and cursor.
					return false;
				}
			});
			
			if (holder.watcher != null) {
				holder.input.removeTextChangedListener(holder.watcher);
			}
			holder.watcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					String text = s.toString().trim();
					if(!TextUtils.isEmpty(text)){
						// Leading zeros are stripped by rewriting the text, which re-enters this
						// watcher with the normalized value. Example: "05" becomes "5" and the
						// second pass selects 5; "0" or "00" just empties the field.
						if(text.startsWith("0")){
							int amount = Integer.parseInt(text);
							if(amount <= 0){
								holder.input.setText("");
							}else{
								holder.input.setText(String.valueOf(amount));
							}
						}else{
							int amount = Integer.parseInt(text);
							if(amount <= 0){
								holder.input.setText("");
							}else{
								// A positive typed amount replaces the selection and drops the
								// preset highlight before the activity is told; position is the
								// input cell's, as only that cell shows its field.
								setSelectAmount(amount);
								setSelectedPosition(-1);
								callBack.onCallBack(position);
							}
						}
					}
				}
			};
			holder.input.addTextChangedListener(holder.watcher);
			
			// Rendering the highlighted preset also writes its value to selectedAmount; the input
			// cell never counts as highlighted here.
			if (position == selectedPosition && position < getCount() - 1) {
				setSelectAmount(value);
				holder.label.setBackgroundResource(ResourceUtil.getDrawableId(context, "ipay_bg_select_charge_color_7"));
				holder.label.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ipay_color_value_1")));
			} else {
				holder.label.setBackgroundResource(ResourceUtil.getDrawableId(context, "ipay_bg_select_charge_item_color_1"));
				holder.label.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "ipay_color_value_5")));
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(adapter == null){
			return;
		}
		// A preset tile hides the keyboard and marks the input for clearing; a click on the input
		// cell keeps its text.
		if(position >= 0 && position < adapter.getCount() - 1){
			hideKeyboard();
			adapter.setClearing(true);
		}else{
			adapter.setClearing(false);
		}
		
		adapter.setSelectedPosition(position);
		// For the input cell this picks up the list's placeholder value until the user types.
		selectedAmount = (Integer) amounts.get(position);
		
		callBack.onCallBack(position);
		// After a preset click, the next touch-up anywhere on the grid pulls focus off the input
		// and hides the keyboard; the listener replaces any earlier one and returns false so item
		// clicks still fire.
		if(position != adapter.getCount() - 1){
			gridView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						gridView.setFocusable(true);
						gridView.setFocusableInTouchMode(true);
						gridView.requestFocus();
						
						hideKeyboard();
					}
					return false;
				}
			});
		}
	}
	
	private void hideKeyboard(){
		// Uses whichever view currently has focus; nothing happens when none does.
		Activity activity = (Activity) context;
		View view = activity.getCurrentFocus();  
        if(view != null){
        	((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE))
        	.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
	}

	/**
	 * Whole units; SelectAmountActivity multiplies this by 100 before charging.
	 */
	public int getSelectedAmount() {
		return selectedAmount;
	}

	public void setSelectAmount(int amount) {
		selectedAmount = amount;
	}
	
	private void configureInput(final EditText input){
		
		input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
		
		input.setSingleLine(true);
        input.setKeyListener(new NumberKeyListener() {
			
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_NUMBER;
			}
			
			@Override
			protected char[] getAcceptedChars() {
				char[] digits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
				return digits;
			}
		});
	}

	public class MyGridView extends GridView {

		public MyGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// 展开全部行，便于嵌套在 ScrollView 中
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top
			// two bits carry the mode; AT_MOST with it lets the grid take the full height of all
			// its rows.
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}
}
