/*
 * Builds a payment report: an optional Type and a Report field that serializes the UID, TT,
 * transaction ID, order details and optional extra data.
 */
package com.fentenix.interfaces.network.protocol.request;

import android.text.TextUtils;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.cashier.CashierPricing;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.log.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class PayReportReq extends Request{
	
	private String type;//验证类型
	private OrderBean orderBean; 
	private String data; 
	public PayReportReq(String type,OrderBean orderBean,String data) {
		this.type = type;
		this.orderBean = orderBean;
		this.data = data;
	}
	
	@Override
	protected JSONObject buildRequest(JSONObject jsonObject) {
		
		if(jsonObject == null)
			return null;
		
		JSONObject jsonRequestBody = new JSONObject();
		
		try {
			if(!TextUtils.isEmpty(type)){
				jsonRequestBody.put("Type",type);
			}
			
			JSONObject reportOrder = new JSONObject();
			reportOrder.put("UID", CashierPricing.getInstance().getUID());
			// The TT value is stored under ABSHeader.T_ID, the same key the header uses for the
			// device ID.
			reportOrder.put(ABSHeader.T_ID, CashierPricing.getInstance().getTT());
			reportOrder.put("TransID", CashierPricing.getInstance().getTransID());
			
			// Without an orderBean, OrderID, Channel and PayType are left out of the report.
			if(orderBean != null){
				reportOrder.put("OrderID", orderBean.getOrderId());
				reportOrder.put("Channel", orderBean.getPayOrderChannel());
				reportOrder.put("PayType", orderBean.getPayTypeKey());
			}
			
			if(!TextUtils.isEmpty(data)){
				reportOrder.put("Data",data);
			}
			
			// Report holds the string form of reportOrder, so the body looks like
			// {"Report":"{\"UID\":...}"} rather than holding a nested object.
			jsonRequestBody.put("Report", reportOrder.toString());
			
			jsonObject.put(BODY_KEY, jsonRequestBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger2.debug("PayReportReq", "PayReportReq--->", jsonObject.toString());
		return jsonObject;
	}
}
