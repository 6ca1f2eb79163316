package com.fentenix.account.auth.core.service;

import com.fentenix.interfaces.authentactor.LoginBean;
import com.fentenix.interfaces.bean.RegisterBean;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.interfaces.network.protocol.request.LoginReq;
import com.fentenix.interfaces.network.protocol.request.ModifyPasswordReq;
import com.fentenix.interfaces.network.protocol.request.RegisterReq;
import com.fentenix.interfaces.network.protocol.request.SendSmsCodeReq;
import com.fentenix.interfaces.network.protocol.request.SetPasswordReq;
import com.fentenix.interfaces.network.protocol.request.VerifyPasswordReq;
import com.fentenix.interfaces.network.protocol.request.VerifyPhoneSmsCodeReq;
import com.fentenix.network.IHttpReqTaskListener;

import org.json.JSONObject;

/**
 * 收银台账户服务: 登录、注册、短信验证码、校验/修改/重置密码
 */
public class AuthService {

	private static AuthService instance;

	public interface ResponseCallback {
		void onSuccess(JSONObject response);

		void onFail(JSONObject error);
	}

	public static synchronized AuthService getInstance() {
		if (instance == null) {
			instance = new AuthService();
		}
		return instance;
	}

	public void login(LoginBean loginBean, ResponseCallback callback) {
		send("login", new LoginReq(loginBean), callback);
	}

	public void register(RegisterBean registerBean, ResponseCallback callback) {
		send("register", new RegisterReq(registerBean), callback);
	}

	public void sendRegisterSmsCode(String phone, ResponseCallback callback) {
		send("sms/register", new SendSmsCodeReq(phone), callback);
	}

	public void sendRetrieveSmsCode(String phone, ResponseCallback callback) {
		send("sms/retrieve", new SendSmsCodeReq(phone), callback);
	}

	public void verifyRegisterSmsCode(RegisterBean registerBean, ResponseCallback callback) {
		send("verifysms/register", new VerifyPhoneSmsCodeReq(registerBean), callback);
	}

	public void verifyRetrieveSmsCode(RegisterBean registerBean, ResponseCallback callback) {
		send("verifysms/retrieve", new VerifyPhoneSmsCodeReq(registerBean), callback);
	}

	/** 校验当前登录账户的密码 */
	public void verifyPassword(String password, ResponseCallback callback) {
		send("verifypwd", new VerifyPasswordReq(password), callback);
	}

	/** 修改密码: 新密码与原密码 */
	public void modifyPassword(String newPassword, String oldPassword, ResponseCallback callback) {
		send("setpwd", new SetPasswordReq(newPassword, oldPassword), callback);
	}

	/** 找回密码: 以短信验证过的手机号设置新密码 */
	public void setNewPassword(String newPassword, RegisterBean registerBean, ResponseCallback callback) {
		send("resetpwd", new ModifyPasswordReq(newPassword, registerBean), callback);
	}

	private void send(String path, Request request, final ResponseCallback callback) {
		HttpReqTask.getInstance().post(path, request, new IHttpReqTaskListener() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(JSONObject result) {
				callback.onSuccess(result);
			}

			@Override
			public void onError(JSONObject e) {
				callback.onFail(e);
			}

			@Override
			public void dismissPD() {
			}
		});
	}
}
