package com.code.youpos.common.bean;

/**
 * The review state of a merchant information or settlement account change.
 */
public class MerchantBaseInfoStatus {

    /** "0" under review, "1" passed, "2" rejected, "3" passed with remarks. */
    private String auditOperation;
    private String auditOpinion;

    public String getAuditOperation() {
        return auditOperation;
    }

    public String getAuditOpinion() {
        return auditOpinion;
    }
}
