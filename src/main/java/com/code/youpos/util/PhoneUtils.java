package com.code.youpos.util;

import java.util.regex.Pattern;

/** Mainland mobile numbers: 11 digits beginning with 1 and a second digit from 3 to 9. */
public class PhoneUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private PhoneUtils() {
    }

    public static boolean isPhone(String number) {
        return number != null && MOBILE.matcher(number.trim()).matches();
    }
}
