package com.fentenix.utils;

import android.util.Base64;

public class ByteCodec {

	/**
	 * 字节流转成Hex String
	 * @param b
	 * @return 转化后的Hex String
	 */
	public static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Pads bytes below 0x10 so each byte gives exactly two lowercase hex chars, e.g. 0x0A
			// becomes "0a" not "a".
			if ((b[i] & 0xFF) < 0x10) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(b[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Base64解码
	 * @param s Encoded String
	 * @return 解码后的byte array
	 */
	public static byte[] fromBase64(final String s) {
		// NO_WRAP must match toBase64. Malformed input makes decode throw
		// IllegalArgumentException.
		return Base64.decode(s, Base64.NO_WRAP);
	}

	/**
	 * Base64编码
	 * @param input 需要编码的data
	 * @return 编码后的string
	 */
	public static String toBase64(final byte[] input) {
		String output = Base64.encodeToString(input, Base64.NO_WRAP);
		return output;
	}
}
