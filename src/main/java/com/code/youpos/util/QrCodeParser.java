package com.code.youpos.util;

/**
 * Tells which wallet a scanned payment code belongs to, from its length and leading digits:
 * "00" UnionPay (19 digits starting 62), "01" WeChat Pay (18 digits starting 10-15), "02" Alipay
 * (16-24 digits starting 25-30); "" for anything else.
 */
public class QrCodeParser {

    public static final String TYPE_UNIONPAY = "00";
    public static final String TYPE_WECHAT = "01";
    public static final String TYPE_ALIPAY = "02";

    private QrCodeParser() {
    }

    public static String getCodeType(String code) {
        if (code == null) {
            return "";
        }
        String value = code.trim();
        if (!value.matches("\\d+")) {
            return "";
        }
        int length = value.length();
        int prefix = Integer.parseInt(value.substring(0, Math.min(2, length)));
        if (length == 19 && prefix == 62) {
            return TYPE_UNIONPAY;
        }
        if (length == 18 && prefix >= 10 && prefix <= 15) {
            return TYPE_WECHAT;
        }
        if (length >= 16 && length <= 24 && prefix >= 25 && prefix <= 30) {
            return TYPE_ALIPAY;
        }
        return "";
    }
}
