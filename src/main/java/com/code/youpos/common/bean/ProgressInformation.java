package com.code.youpos.common.bean;

/**
 * The review state of the merchant's onboarding material.
 */
public class ProgressInformation {

    private String auditOperation;
    private String auditOpinion;

    public String getAuditOperation() {
        return auditOperation;
    }

    public String getAuditOpinion() {
        return auditOpinion;
    }
}
