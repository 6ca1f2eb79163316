/*
 * Builds the Login part of a request: writeTo adds a Login object to the given JSON. The name and
 * password come from the LoginBean passed to the constructor when it has both; otherwise they come
 * from the current cached account's login name and voucher. Responses are not decoded here, since
 * readFrom does nothing.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import android.text.TextUtils;

import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.authentactor.LoginBean;
import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSchema extends ABSIO {

	private LoginBean loginBean;

	public LoginSchema() {

	}

	public LoginSchema(LoginBean login) {
		loginBean = login;
	}

	@Override
	public void readFrom(JSONObject is) throws JSONException {

	}

	@Override
	public JSONObject writeTo(JSONObject os) throws JSONException {
		if (null == os) {
			return null;
		}
		// 首选采用用户填充的用户名密码，其次才是选择的用户登录
		if (loginBean != null && !TextUtils.isEmpty(loginBean.getName()) && !TextUtils.isEmpty(loginBean.getPwd())) {
			JSONObject usrBean=new JSONObject();
			// Type "LP" is sent with the bean's name and password, while "LV" below goes with the
			// cached login name and voucher, so the request shows which source filled it.
			usrBean.put("Type", "LP");
			usrBean.put("Name", loginBean.getName());
			usrBean.put("Pwd", loginBean.getPwd());
			os.put("Login", usrBean);
		} else {
			AccountBean accountBean = AccountCacheHelper.getInstance().getCurAccount();
			// If neither source has both values, os is returned unchanged, without a Login key.
			if (accountBean != null && !TextUtils.isEmpty(accountBean.getLoginName()) && !TextUtils.isEmpty(accountBean.getVoucher())) {
				JSONObject usrBean=new JSONObject();
				usrBean.put("Type", "LV");
				usrBean.put("Name",accountBean.getLoginName());
				usrBean.put("Pwd", accountBean.getVoucher());
				os.put("Login", usrBean);
			}
		}

		return os;
	}

}
