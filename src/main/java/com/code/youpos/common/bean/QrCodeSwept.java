package com.code.youpos.common.bean;

/**
 * The reply of a QR payment order or its query: respCode "00" is success.
 */
public class QrCodeSwept {

    private String respCode;
    private String respDesc;
    private String orderUrl;
    private String orderNo;

    public String getRespCode() {
        return respCode;
    }

    public String getRespDesc() {
        return respDesc;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
