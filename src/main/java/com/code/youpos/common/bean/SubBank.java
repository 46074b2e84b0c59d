package com.code.youpos.common.bean;

import java.io.Serializable;

/**
 * A bank branch from the branch list; passed back from the pickers as a Serializable extra.
 */
public class SubBank implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bankCode;
    private String bankName;

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
