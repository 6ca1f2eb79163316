package com.lorrelix.pay.sdk.publish.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 手机号、密码格式校验
 */
public class PhoneValidator {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }

    public static boolean isPhoneNumber(String phone) {
        return isValidPhone(phone);
    }

    /**
     * 密码 6-24 位
     */
    public static boolean isValidPassword(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 24;
    }
}
