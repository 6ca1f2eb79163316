/*
 * Encrypts a password with the RSA public key held by RSAConfig through RSAHelper and puts a fixed
 * marker in front; if encryption throws, the result is the marker alone.
 */
package com.fentenix.interfaces.Cryptor;

import com.fentenix.log.Logger2;
import com.fentenix.utils.RSAHelper;

public class AesKeyCryptor {
	public static String encodePwd(String pwd ){
		String pwdflag = "!!0001";
		
		String key = RSAConfig.instance().getPublicKey_pwd();
		String rsaPwd = "";
		try {
			rsaPwd = RSAHelper.encryptByPublicKey(pwd, key);
		} catch (Exception e) {
			e.printStackTrace();
			rsaPwd = "";
			Logger2.debug("AesKeyCryptor", "encodePwd exception:"+e.toString());
		}
		
		Logger2.debug("AesKeyCryptor", "rsaPwd encoded");
		
		return pwdflag + rsaPwd;
	}
}
