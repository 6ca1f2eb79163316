package com.brivirix.wa5.sdk.common;

import java.io.Serializable;

/**
 * 支付信息（ThirdManager 填充，经 Intent 传给 ThirdActivity）
 */
public class ThirdInfo implements Serializable {

	private String appId;
	private String appFeeId;
	private String partnerId;
	private String qd;
	private String sign; // 即 APP_KEY，用于签名
	private String priciePointName;
	private String priciePointDec;
	private String money;
	private String cpparam;
	private String appName;
	private String packageName;
	private String return_url;
	private String paType;

	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }
	public void setAppFeeId(String appFeeId) { this.appFeeId = appFeeId; }
	public String getPartnerId() { return partnerId; }
	public void setPartnerId(String partnerId) { this.partnerId = partnerId; }
	public String getQd() { return qd; }
	public void setQd(String qd) { this.qd = qd; }
	public String getSign() { return sign; }
	public void setSign(String sign) { this.sign = sign; }
	public String getPriciePointName() { return priciePointName; }
	public void setPriciePointName(String priciePointName) { this.priciePointName = priciePointName; }
	public void setPriciePointDec(String priciePointDec) { this.priciePointDec = priciePointDec; }
	public String getMoney() { return money; }
	public void setMoney(String money) { this.money = money; }
	public String getCpparam() { return cpparam; }
	public void setCpparam(String cpparam) { this.cpparam = cpparam; }
	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public String getReturn_url() { return return_url; }
	public void setReturn_url(String return_url) { this.return_url = return_url; }
	public String getPaType() { return paType; }
	public void setPaType(String paType) { this.paType = paType; }
}
