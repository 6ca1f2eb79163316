/*
 * Decodes cashier display settings from server JSON: integer IDs from OffRecs, three string maps,
 * a pay-password flag, the view scheme, a registration prompt and an SMS phone number. Unlike the
 * other schemas, each key is read only when present, and a present key of the wrong type throws
 * JSONException. readFrom appends to the existing list and maps, so calling it twice on one
 * instance accumulates entries.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class View_Schema extends ABSIO {
	private int payView;//收银台显示方案
	private ArrayList offRecs = new ArrayList();
	private Map offDesc = new HashMap();
	private Map ptypeDesc = new HashMap();
	private int reqPayPwd;
	private Map payTypeShowes = new HashMap();
	/**
	 * 是否需要提示用户注册
	 */
	private int leadRegFlag;
	/**
	 * 注册提示文案
	 */
	private String regInfo;
	/**
	 * 发送短信验证码至的手机号码
	 */
	private String smsCode;
	
	@Override
	public JSONObject writeTo(JSONObject os) throws JSONException {
		if (null == os) {
			return null;
		}
		return null;
	}

	@Override
	public void readFrom(JSONObject is) throws JSONException {
		if (null == is) {
			return;
		}
		if (is.has("OffRecs")) 
		{
			// getInt accepts numeric elements and throws JSONException for a non-numeric one,
			// which stops the loop part way.
			JSONArray jarr =is.getJSONArray("OffRecs");
			if (jarr != null && jarr.length() > 0) 
			{
				for (int i = 0; i < jarr.length(); i++) {
					offRecs.add(Integer.valueOf(jarr.getInt(i)));
				}

			}
		}
		
		if(is.has("OffDesc"))
		{
			JSONObject offob = is.getJSONObject("OffDesc");
			Iterator iter = offob.keys();
			while (iter.hasNext()) {
				String tempKey = (String)iter.next();
				// Keys become Integer map keys, so "3" is stored as 3; a non-numeric key throws
				// NumberFormatException. The lookup rebuilds the text from the number, so a key
				// such as "07" becomes 7, the lookup of "7" finds nothing, and getString throws
				// JSONException.
				int key = Integer.valueOf(tempKey);
				String value = offob.getString(String.valueOf(key));
				offDesc.put(key, value);
			}

		}
		
		if(is.has("PtypeDesc"))
		{
			JSONObject offob = is.getJSONObject("PtypeDesc");
			Iterator iter = offob.keys();
			while (iter.hasNext()) {
				String tempKey = (String)iter.next();
				// PtypeDesc keeps its string keys unchanged, unlike OffDesc.
				String value = offob.getString(String.valueOf(tempKey));
				ptypeDesc.put(tempKey, value);
			}

		}
		
		if(is.has("ReqPayPwd"))
		{
			reqPayPwd = is.getInt("ReqPayPwd");
		}
		
		if(is.has("PayView"))
		{
			payView = is.getInt("PayView");
		}

		if(is.has("PayTypeShowe"))
		{
			// The JSON key PayTypeShowe fills payTypeShowes, which getPayTypeShowe reads one key
			// at a time.
			JSONObject offob = is.getJSONObject("PayTypeShowe");
			Iterator iter = offob.keys();
			while (iter.hasNext()) {
				String tempKey = (String)iter.next();
				String value = offob.getString(tempKey);
				payTypeShowes.put(tempKey, value);
			}

		}

		if(is.has("LeadRegFlag"))
		{
			leadRegFlag = is.getInt("LeadRegFlag");
		}
		if(is.has("RegInfo"))
		{
			regInfo = is.getString("RegInfo");
		}
		if(is.has("SmsCode"))
		{
			smsCode = is.getString("SmsCode");
		}
	}

	/**
	 * The getters hand out the internal list and maps themselves, so changes a caller makes show
	 * up in this object.
	 */
	public ArrayList getOffRecs() {
		return offRecs;
	}

	public Map getOffDesc() {
		return offDesc;
	}

	public Map getPtypeDesc() {
		return ptypeDesc;
	}


	/**
	 * Returns null for a key that was not sent in PayTypeShowe.
	 */
	public String getPayTypeShowe(String key) {
		return (String) payTypeShowes.get(key);
	}
	public Map getPayTypeShowes() {
		return payTypeShowes;
	}
	public int getReqPayPwd() {
		return reqPayPwd;
	}

	public int getPayView() {
		return payView;
	}




	/**
	 * leadRegFlag stays 0, and regInfo and smsCode stay null, when the matching key was not sent.
	 */
	public int getLeadRegFlag() {
		return leadRegFlag;
	}

	public String getRegInfo() {
		return regInfo;
	}

	public String getSmsCode() {
		return smsCode;
	}
}
