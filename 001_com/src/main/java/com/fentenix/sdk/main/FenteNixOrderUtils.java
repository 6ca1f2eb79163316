/*
 * Builds and checks signed order strings. Instances collect order fields through setters.
 * getTransdata checks the required fields, builds a JSON transdata, signs it with the merchant
 * private key and joins transdata, sign and signtype in URL-encoded form. The static
 * checkPayResult splits a string of the same layout, decodes it and verifies the signature with
 * the platform public key.
 */
package com.fentenix.sdk.main;

import android.text.TextUtils;

import com.fentenix.log.Logger2;
import com.fentenix.utils.RSAHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class FenteNixOrderUtils {

	public static final String TAG = FenteNixOrderUtils.class.getSimpleName();

	private String appId;
	/**
	 * The -1 and 0.0 defaults mean unset: waresId must be set above 0, and price is sent only when
	 * positive.
	 */
	private Integer waresId = -1;
	private String cpOrderId;
	private String appUserId;
	private Double price = 0.0;
	private String waresName;
	private String notifyUrl;
	private String cpPrivateInfo;

	public void setAppid(String appid) {
		this.appId = appid;
	}

	public void setWaresid(Integer waresid) {
		this.waresId = waresid;
	}

	public void setCporderid(String cporderid) {
		this.cpOrderId = cporderid;
	}

	public void setAppuserid(String appuserid) {
		this.appUserId = appuserid;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setWaresname(String waresname) {
		this.waresName = waresname;
	}

	public void setNotifyurl(String notifyurl) {
		this.notifyUrl = notifyurl;
	}

	public void setCpprivateinfo(String cpprivateinfo) {
		this.cpPrivateInfo = cpprivateinfo;
	}

	/**
	 * Generate Transdata signature data
	 * @param cpPrivateKey merchant private key
	 * @return splicing format: transdata=TransdataUrlEncode&sign=signUrlEncode&signtype=RSA
	 */
	public String getTransdata(String cpPrivateKey) {
		String transdata = "";
		JSONObject obj = new JSONObject();
		try {
			// A missing required field returns a plain error text in place of the signed string;
			// only the first failing check is reported, in the order appid, waresid, cporderid,
			// appuserid.
			if (TextUtils.isEmpty(appId)) {
				Logger2.info(TAG, "appid is null");
				return "appid is null";
			}
			obj.put("appid", appId);

			if (waresId <= 0) {
				Logger2.info(TAG, "waresid must be greater than 0 ");
				return "waresid must be greater than 0 ";
			}
			obj.put("waresid", waresId);

			if (TextUtils.isEmpty(cpOrderId)) {
				Logger2.info(TAG, "cporderid is null ");
				return "cporderid is null";
			}
			obj.put("cporderid", cpOrderId);

			if (TextUtils.isEmpty(appUserId)) {
				Logger2.info(TAG, "appuserid is null ");
				return "appuserid is null";
			}
			obj.put("appuserid", appUserId);
			// Currency is always RMB; the optional fields that follow are added only when set.
			obj.put("currency", "RMB");

			if (!TextUtils.isEmpty(waresName)) {
				obj.put("waresname", waresName);
			}

			if (price > 0) {
				obj.put("price", price);
			}

			if (!TextUtils.isEmpty(notifyUrl)) {
				obj.put("notifyurl", notifyUrl);
			}

			if (!TextUtils.isEmpty(cpPrivateInfo)) {
				obj.put("cpprivateinfo", cpPrivateInfo);
			}

			transdata = obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String signData = "";
		try {
			// If signing throws, the empty string is returned.
			signData = RSAHelper.signForPKCS1(transdata, cpPrivateKey);
		} catch (Exception e) {
			Logger2.info(TAG, "Data encryption failure。。。。：" + e.toString());
			return signData;
		}
		// Example: transdata {"a":1} is encoded as %7B%22a%22%3A1%7D, giving
		// transdata=%7B%22a%22%3A1%7D&sign=...&signtype=RSA.
		String result = "transdata="
				+ URLEncoder.encode(transdata) + "&sign="
				+ URLEncoder.encode(signData) + "&signtype="
				+ "RSA";
		return result;
	}

	/**
	 * FenteNix result check signature
	 * @param notifydata result，sample: transdata={}&sign={}&signtype={}
	 * @param platpublicKey platform public key，sample: -----BEGIN PUBLIC KEY-----
	 *                                                         platpublickey
	 *                                                      -----END PUBLIC KEY-----
	 * @return true if the signature type is RSA and the signature is verified, otherwise false
	 */
	public static boolean checkPayResult(String notifydata, String platpublicKey){
		if (TextUtils.isEmpty(platpublicKey)) {
			Logger2.error(TAG, "platpublicKey is null，Please check!!");
			return false;
		}
		if (TextUtils.isEmpty(notifydata)) {
			Logger2.error(TAG, "signValue is null，Please check!!");
			return false;
		}
		
		// Expects transdata= at the start, then &sign=, then &signtype=. Example:
		// transdata=X&sign=Y&signtype=RSA gives firstPosition 11 and transdata X from index 10,
		// nextPosition 18 and sign Y from 17, and signtype RSA from 28.
		int firstPosition = notifydata.indexOf("&sign=");
		String DecodeTransdata = URLDecoder.decode(notifydata.substring("transdata=".length(), firstPosition));
		
		int nextPosition = notifydata.indexOf("&signtype=");
		String sign = URLDecoder.decode(notifydata.substring(firstPosition + "&sign=".length(), nextPosition));
		// signtype is not URL-decoded and must equal RSA exactly.
		String signtype = notifydata.substring(nextPosition + "&signtype=".length());
		try {
			if (signtype.equals("RSA") && RSAHelper.verify(DecodeTransdata, platpublicKey, sign)) {
				return true;
			} else{
				Logger2.error(TAG, "wrong type ");
			}
		} catch (Exception e) {
			// A verify exception is logged and ends in false, like a failed check.
			Logger2.error(TAG, e.toString());
		}
		return false;
	}

}
