package com.fentenix.network;

import org.json.JSONObject;

/**
 * 网络请求回调方法接口
 * 
 */
public interface IHttpReqTaskListener {
	/**
	 * 网络请求发起前的回调方法
	 */
	void onPreExecute();
	
	/**
	 * 网络请求成功完成的回调方法
	 * @param result 请求成功返回的数据
	 */
	void onPostExecute(JSONObject result);
	
	/**
	 * 网络请求异常或失败时的回调方法
	 * @param e 请求失败或异常信息
	 */
	void onError(JSONObject e);
	/**
	 *  网络请求完成dismiss弹框
	 */
	void dismissPD();
}
