package com.code.youpos.common.bean;

/**
 * A service fee order of the merchant.
 */
public class Servicefee {

    private String serviceOrderNo;
    /** Amount in yuan. */
    private String serviceAmt;
    /** "2" paid, "4" closed; other values are unpaid. */
    private String orderStatus;

    public String getServiceOrderNo() {
        return serviceOrderNo;
    }

    public String getServiceAmt() {
        return serviceAmt;
    }

    public String getOrderStatus() {
        return orderStatus;
    }
}
