package com.fentenix.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA签名、验签与公钥加密(SHA1withRSA, 密钥与结果为Base64)
 */
public class RSAHelper {

	private static final String SIGN_ALGORITHM = "SHA1WithRSA";

	/**
	 * 以PKCS#1格式的私钥对数据签名
	 * @param content 待签名数据(UTF-8)
	 * @param privateKey PKCS#1私钥的Base64
	 */
	public static String signForPKCS1(String content, String privateKey) throws Exception {
		RsaPrivateKeyParser parser = new RsaPrivateKeyParser(Base64.decode(stripPem(privateKey), Base64.DEFAULT));
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(parser.getKeySpec());
		Signature signature = Signature.getInstance(SIGN_ALGORITHM);
		signature.initSign(key);
		signature.update(content.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	/**
	 * 以公钥验证签名
	 * @param content 原数据(UTF-8)
	 * @param publicKey X.509公钥, PEM格式或其Base64
	 * @param sign 签名的Base64
	 */
	public static boolean verify(String content, String publicKey, String sign) throws Exception {
		Signature signature = Signature.getInstance(SIGN_ALGORITHM);
		signature.initVerify(toPublicKey(publicKey));
		signature.update(content.getBytes("UTF-8"));
		return signature.verify(Base64.decode(sign, Base64.DEFAULT));
	}

	/**
	 * 以公钥加密(RSA/ECB/PKCS1Padding), 返回密文的Base64
	 */
	public static String encryptByPublicKey(String content, String publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, toPublicKey(publicKey));
		return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	private static PublicKey toPublicKey(String publicKey) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(stripPem(publicKey), Base64.DEFAULT)));
	}

	private static String stripPem(String key) {
		return key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
	}
}
