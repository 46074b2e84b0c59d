package com.code.youpos.common.bean;

/**
 * One transaction of the transaction list.
 */
public class TransInfoRecordBean {

    private String transTime;
    private String transAmount;
    private String cardNo;
    /** "1" succeeded, "2" failed. */
    private String transStatus;
    /** 1 to 10, in the order of the settlement filter of the transaction list. */
    private String settleStatus;

    public String getTransTime() {
        return transTime;
    }

    public String getTransAmount() {
        return transAmount;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getTransStatus() {
        return transStatus;
    }

    public String getSettleStatus() {
        return settleStatus;
    }
}
