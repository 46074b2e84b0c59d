package com.code.youpos.common.bean;

/**
 * The review state of the merchant's material (the store check of the merchant information:
 * "1" under review, "2" rejected with an opinion, "3" passed).
 */
public class ProgressInformation {

    private String auditOperation;
    private String auditOpinion;

    public ProgressInformation(String auditOperation, String auditOpinion) {
        this.auditOperation = auditOperation;
        this.auditOpinion = auditOpinion;
    }

    public String getAuditOperation() {
        return auditOperation;
    }

    public String getAuditOpinion() {
        return auditOpinion;
    }
}
