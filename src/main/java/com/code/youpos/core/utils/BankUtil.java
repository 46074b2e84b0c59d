package com.code.youpos.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Amount conversions for payment requests, which carry amounts in fen. */
public class BankUtil {

    private BankUtil() {
    }

    /**
     * Yuan to fen as a whole number, e.g. "12.34" gives "1234" and "5" gives "500"; fractions of a
     * fen are rounded half up. Empty or invalid input gives "0".
     */
    public static String changeY2F(String yuan) {
        if (yuan == null || yuan.trim().isEmpty()) {
            return "0";
        }
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return "0";
        }
    }
}
