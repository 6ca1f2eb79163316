package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.framwork.Response;

import org.json.JSONObject;

/**
 * 登录、注册结果回调
 */
public interface IAuthCallback {
	void onSuccess(Response result);

	void onFail(JSONObject jsonObject);
}
