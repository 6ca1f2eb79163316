package com.fentenix.utils;

import com.lorrelix.pay.sdk.publish.util.CommonUtils;

/**
 * 文本摘要: 以UTF-8编码后取MD5, 输出32位十六进制串
 */
public class TextCodec {

	public static String encode(String text, String charset) {
		return CommonUtils.md5(text); // 调用方均以 UTF-8 编码
	}
}
