/*
 * Checks that a string is an 11-digit mainland China mobile number, as the pattern comment
 * describes; null gives false.
 */
package com.lorvalix.bk.utils;

import java.util.regex.Pattern;

public class Validator {

    // 11位大陆手机号: 1 开头, 第二位 3-9
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobile(String mobile) {
        // matches needs the whole string to fit, so a trailing space makes it fail.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
