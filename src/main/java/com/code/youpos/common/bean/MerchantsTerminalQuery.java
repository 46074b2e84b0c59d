package com.code.youpos.common.bean;

/**
 * A POS terminal bound to the merchant.
 */
public class MerchantsTerminalQuery {

    private String snNo;
    private String termId;

    public String getSnNo() {
        return snNo;
    }

    public String getTermId() {
        return termId;
    }
}
