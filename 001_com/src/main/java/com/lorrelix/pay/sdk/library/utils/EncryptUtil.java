package com.lorrelix.pay.sdk.library.utils;

import com.lorrelix.pay.sdk.publish.util.CommonUtils;

// 密码摘要: 与 CommonUtils.md5 相同 (小写十六进制)
public class EncryptUtil {
    public static String MD5(String text) {
        return CommonUtils.md5(text);
    }
}
