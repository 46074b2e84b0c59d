package com.code.youpos.common.bean;

/**
 * The state of the merchant's ID document renewal (one entry of the expiry list).
 */
public class ExpirseInfo {

    /** "0" under review, "2" rejected; other values: to be updated. */
    private String auditOperation;
    private String auditOpinion;
    /** Days until the stored ID document expires. */
    private int remainingDays;

    public String getAuditOperation() {
        return auditOperation;
    }

    public String getAuditOpinion() {
        return auditOpinion;
    }

    public int getRemainingDays() {
        return remainingDays;
    }
}
