package com.fentenix.interfaces.bean;

/**
 * 注册、找回密码时填写的信息: 手机号(登录名)、短信验证码、密码
 */
public class RegisterBean {

	private String LName;
	private String Pwd;
	private String VCode;
	/** 注册类型: 手机号注册 */
	private String type = "P";
	/** 注册成功后是否同时返回登录凭证 */
	private int forToken = 1;

	public String getLName() {
		return LName;
	}

	public void setLName(String lName) {
		LName = lName;
	}

	public String getPwd() {
		return Pwd;
	}

	public void setPwd(String pwd) {
		Pwd = pwd;
	}

	public String getVCode() {
		return VCode;
	}

	public void setVCode(String vCode) {
		VCode = vCode;
	}

	public String getType() {
		return type;
	}

	public int getForToken() {
		return forToken;
	}
}
