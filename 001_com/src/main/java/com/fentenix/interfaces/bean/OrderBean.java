package com.fentenix.interfaces.bean;

import android.text.TextUtils;

import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.protocol.schemas.PayChannelShema;
import com.fentenix.interfaces.network.protocol.schemas.PayTypesSchema;
import com.fentenix.utils.PayTypeChecks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 下单信息: 选中的支付方式(及充值金额), 下单后服务器返回的订单号、渠道和支付参数
 */
public class OrderBean implements Serializable {

	private PayTypesSchema payChannel;
	private boolean charge;
	private int chargeAmount;
	private String tt;
	private String orderId;
	private String payOrderChannel;
	private String payParam;
	private boolean hidden;

	public static OrderBean buildPayOrderBean(PayTypesSchema payChannel) {
		OrderBean bean = new OrderBean();
		bean.payChannel = payChannel;
		bean.tt = CashierPricing.getInstance().getTT();
		return bean;
	}

	/**
	 * @param amount 充值金额, 单位为分
	 */
	public static OrderBean buildChargeOrderBean(PayTypesSchema payChannel, int amount) {
		OrderBean bean = buildPayOrderBean(payChannel);
		bean.charge = true;
		bean.chargeAmount = amount;
		return bean;
	}

	/** 支付下单请求体 */
	public JSONObject buildPayOrder() {
		JSONObject json = new JSONObject();
		try {
			if (!TextUtils.isEmpty(tt)) {
				json.put("TT", tt);
			}
			json.put("PayType", payChannel.ID);
			json.put("Price", payChannel.Price);
			if (!TextUtils.isEmpty(payChannel.PayEx)) {
				json.put("PayEx", payChannel.PayEx);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** 充值下单请求体 */
	public JSONObject buildChargeOrder() {
		JSONObject json = buildPayOrder();
		try {
			json.remove("Price");
			json.put("Rechr", chargeAmount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public PayTypesSchema getPayChannel() {
		return payChannel;
	}

	public int getPayType() {
		return payChannel.ID;
	}

	public String getPayTypeKey() {
		return payChannel.Key;
	}

	public String getPayTypeName() {
		return payChannel.Name;
	}

	private PayChannelShema getChannelShema() {
		if (PayTypeChecks.isAlipay(payChannel.Key)) {
			return PayChannelShema.ALIPAY;
		} else if (PayTypeChecks.isUnionPay(payChannel.Key)) {
			return PayChannelShema.UPPAY;
		}
		return null;
	}

	/** 支付插件名称, 无插件时为支付方式Key */
	public String getPayChannelName() {
		PayChannelShema shema = getChannelShema();
		return shema != null ? shema.getChannelName() : payChannel.Key;
	}

	/** 支付插件入口类名 */
	public String getPayChannelEntry() {
		PayChannelShema shema = getChannelShema();
		return shema != null ? shema.getChannelEntry() : "";
	}

	public String getTT() {
		return tt;
	}

	public boolean isCharge() {
		return charge;
	}

	public void setCharge(boolean charge) {
		this.charge = charge;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPayOrderChannel() {
		return payOrderChannel;
	}

	public void setPayOrderChannel(String payOrderChannel) {
		this.payOrderChannel = payOrderChannel;
	}

	public String getPayParam() {
		return payParam;
	}

	public void setPayParam(String payParam) {
		this.payParam = payParam;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
