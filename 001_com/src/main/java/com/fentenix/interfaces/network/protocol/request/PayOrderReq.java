/*
 * Wraps the order body made by OrderBean, a charge order or a pay order depending on isCharge,
 * adds the config version, and logs the request.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.IPayApp;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.log.Logger2;
import com.fentenix.utils.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderReq extends Request {
	
	private OrderBean orderBean;
	
	public PayOrderReq(OrderBean orderBean) {
		this.orderBean = orderBean;
	}
	
	@Override
	protected JSONObject buildRequest(JSONObject jsonObject) {
		
		// A null orderBean returns null just as a null target does.
		if(jsonObject == null || orderBean == null)
			return null;
		JSONObject jsonRequestBody = null;
		if(orderBean.isCharge()){
			jsonRequestBody = orderBean.buildChargeOrder();
		}else{
			jsonRequestBody = orderBean.buildPayOrder();
		}

		try {
			// Here the config version comes from DeviceUtil with the app context, not from
			// PayConfigHelper as in BegSessionRequest.
			String cfgVersion=DeviceUtil.getConfigVersion(IPayApp.getInstance().getContext());
			if(!"-1".equals(cfgVersion))
			{
				jsonRequestBody.put("CfgVer", cfgVersion);
			}
			jsonObject.put(BODY_KEY, jsonRequestBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		Logger2.debug("PayOrderReq", "PayOrder request data:", jsonObject.toString());
		
		return jsonObject;
	}
}
