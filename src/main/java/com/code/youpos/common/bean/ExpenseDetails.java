package com.code.youpos.common.bean;

/**
 * One terminal / SIM charge record. Amounts are kept as the server sends them.
 */
public class ExpenseDetails {

    private String sn;
    private String posCharge;
    private String simCharge;
    private String payAmount;
    /** "2" pending, "3" paid, "5" refunded. */
    private String payStatus;
    private String optTime;

    public String getSn() {
        return sn;
    }

    public String getPosCharge() {
        return posCharge;
    }

    public String getSimCharge() {
        return simCharge;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getOptTime() {
        return optTime;
    }
}
