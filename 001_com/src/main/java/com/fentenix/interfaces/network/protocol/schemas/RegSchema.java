/*
 * Builds the Reg part of a registration request from a RegisterBean. setRegisterBean must be
 * called before writeTo; without a bean, writeTo returns null and adds nothing.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.Cryptor.AesKeyCryptor;
import com.fentenix.interfaces.bean.RegisterBean;
import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class RegSchema extends ABSIO {

	private RegisterBean registerBean;

	@Override
	public void readFrom(JSONObject is) throws JSONException {

	}

	@Override
	public JSONObject writeTo(JSONObject os) throws JSONException {
		if (null == os || registerBean == null) {
			return null;
		}
		JSONObject regBean=new JSONObject();
			regBean.put("LName", registerBean.getLName());
			// Only the password goes through AesKeyCryptor.encodePwd; the other four fields are
			// sent as the bean holds them.
			regBean.put("Pwd", AesKeyCryptor.encodePwd(registerBean.getPwd()));
			regBean.put("Type", registerBean.getType());
			regBean.put("VCode", registerBean.getVCode());
			regBean.put("ForToken", registerBean.getForToken());
			os.put("Reg", regBean);//注册信息
			return os;
	}

	public void setRegisterBean(RegisterBean registerBean) {
		this.registerBean = registerBean;
	}

}
