package com.code.youpos.common.bean;

/**
 * Whether UnionPay scan payment is opened for the merchant ("1" opened).
 */
public class PayStatusBean {

    private String unionPayStatus;

    public String getUnionPayStatus() {
        return unionPayStatus;
    }
}
