package com.ixvivex.kuliaobase.utils;

import java.util.regex.Pattern;

/**
 * 手机号校验
 */
public class PhoneRegexConstant {

    /** 中国大陆手机号：1 开头，第二位 3-9，共 11 位 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
