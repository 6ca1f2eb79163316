package com.fentenix.ui.card;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fentenix.interfaces.bean.MobileCardConfig;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.protocol.schemas.CardSchema;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.sdk.main.SdkMainPayHub;
import com.fentenix.ui.activity.PayBaseActivity;
import com.fentenix.ui.ui.ResourceUtil;
import com.fentenix.utils.PayTypeChecks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值卡/游戏卡支付与充值: 选择卡种, 输入卡号、密码(充值时输入面额), 以卡信息作为PayEx下单
 */
public class GamepayActivity extends PayBaseActivity {

	private PayTypesSchema payType;
	private boolean isCharge;
	private CardSchema[] cards;
	private RadioGroup cardGroup;
	private EditText cardNoInput;
	private EditText cardPwdInput;
	private EditText amountInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payType = (PayTypesSchema) getIntent().getSerializableExtra("PayTypesSchema");
		isCharge = getIntent().getBooleanExtra("isCharge", false);
		updatePosition(getIntent().getIntExtra("position", 0));
		cards = MobileCardConfig.getInstance().getCardList(PayTypeChecks.isGameCard(payType.Key), isCharge);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		cardGroup = new RadioGroup(this);
		for (int i = 0; cards != null && i < cards.length; i++) {
			RadioButton button = new RadioButton(this);
			button.setId(i + 1);
			button.setText(cards[i].Name);
			cardGroup.addView(button);
		}
		cardGroup.check(1);
		layout.addView(cardGroup);
		cardNoInput = new EditText(this);
		cardNoInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(cardNoInput);
		cardPwdInput = new EditText(this);
		cardPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(cardPwdInput);
		amountInput = new EditText(this);
		amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		amountInput.setHint(getString(ResourceUtil.getStringId(this, "ipay_ui_select_amount_hint")));
		amountInput.setVisibility(isCharge ? View.VISIBLE : View.GONE);
		layout.addView(amountInput);
		Button submit = new Button(this);
		submit.setText(getString(ResourceUtil.getStringId(this, "ipay_confirm_pay")));
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		layout.addView(submit);
		setContentView(layout);
	}

	private void submit() {
		if (cards == null || cardGroup.getCheckedRadioButtonId() < 1) {
			return;
		}
		CardSchema card = cards[cardGroup.getCheckedRadioButtonId() - 1];
		String cardNo = cardNoInput.getText().toString();
		String cardPwd = cardPwdInput.getText().toString();
		if (cardNo.length() < card.getCardNameMinLen() || (card.getCardNameMaxLen() > 0 && cardNo.length() > card.getCardNameMaxLen())
				|| cardPwd.length() < card.getCardPswMinLen() || (card.getCardPswMaxLen() > 0 && cardPwd.length() > card.getCardPswMaxLen())
				|| TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(cardPwd)) {
			showToastAtCenter(getString(ResourceUtil.getStringId(this, "ipay_amount_error_tips")));
			return;
		}
		int amount = 0;
		if (isCharge) {
			try {
				amount = Integer.parseInt(amountInput.getText().toString()) * 100;
			} catch (NumberFormatException e) {
				amount = 0;
			}
			if (amount <= 0 || (card.getMaxPrice() > 0 && !card.contains(amount))) {
				showToastAtCenter(getString(ResourceUtil.getStringId(this, "ipay_amount_error_tips")));
				return;
			}
		}
		JSONObject payEx = new JSONObject();
		try {
			payEx.put("Code", card.Code);
			payEx.put("CardNo", cardNo);
			payEx.put("CardPwd", cardPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		payType.PayEx = payEx.toString();
		if (isCharge) {
			SdkMainPayHub.getInstance().startCharge(this, OrderBean.buildChargeOrderBean(payType, amount));
		} else {
			SdkMainPayHub.getInstance().startPay(this, OrderBean.buildPayOrderBean(payType), position);
		}
	}

	@Override
	protected void onPayStateChanged() {
		setResult(20170301);
	}
}
