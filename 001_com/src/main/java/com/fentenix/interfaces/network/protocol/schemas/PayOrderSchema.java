package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单返回的支付单
 */
public class PayOrderSchema extends ABSIO {

	public String ID;// 支付单号
	public String PayParam;// 调起支付的参数
	public String Invoke;// 调起方式: NO/WEB/DAT/SDK
	public String Channel;// 支付渠道
	public String HiddenFlag;// "Y"时隐藏网页
	public int ChannelID;

	@Override
	public void readFrom(JSONObject is) throws JSONException {
		if (null == is) {
			return;
		}
		ID = is.optString("ID");
		PayParam = is.optString("PayParam");
		Invoke = is.optString("Invoke");
		Channel = is.optString("Channel");
		HiddenFlag = is.optString("HiddenFlag");
		ChannelID = is.optInt("ChannelID");
	}

	@Override
	public JSONObject writeTo(JSONObject os) throws JSONException {
		return null;
	}
}
