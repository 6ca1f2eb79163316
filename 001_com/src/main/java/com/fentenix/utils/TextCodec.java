package com.fentenix.utils;

import java.security.MessageDigest;

/**
 * 文本摘要: 以指定字符集编码后取MD5, 输出32位十六进制串
 */
public class TextCodec {

	public static String encode(String text, String charset) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return text;
		}
	}
}
