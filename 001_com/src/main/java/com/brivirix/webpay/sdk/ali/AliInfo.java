/*
 * Mutable holder for twelve string request fields. Each field has a plain getter and setter with
 * no validation, so a field that was never set reads as null.
 */
package com.brivirix.webpay.sdk.ali;

public class AliInfo {

	private String sign;
	private String timestamp;
	private String biz_content;
	private String sign_type;
	private String notify_url;
	private String charset;
	private String method;
	private String app_id;
	private String version;
	/**
	 * Exposed as getToken_Id and setToken_Id. The accessor casing differs from the field name, so
	 * search for both spellings when renaming.
	 */
	private String token_id;
	private String pType;
	private String invoice;
	
	/**
	 * The getter keeps the field's lowercase p, giving getpType rather than getPType.
	 */
	public String getpType() {
		return pType;
	}
	public void setpType(String pType) {
		this.pType = pType;
	}
	public String getInvoice() {
		return invoice;
	}
	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}
	public String getToken_Id() {
		return token_id;
	}
	public void setToken_Id(String tokenId) {
		this.token_id = tokenId;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getBiz_content() {
		return biz_content;
	}
	public void setBiz_content(String biz_content) {
		this.biz_content = biz_content;
	}
	public String getSign_type() {
		return sign_type;
	}
	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}
	public String getNotify_url() {
		return notify_url;
	}
	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}
	public String getCharset() {
		return charset;
	}
	public void setCharset(String charset) {
		this.charset = charset;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
}
