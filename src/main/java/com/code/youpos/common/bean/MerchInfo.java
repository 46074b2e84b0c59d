package com.code.youpos.common.bean;

/**
 * The merchant's settlement account holder.
 */
public class MerchInfo {

    private String accountName;

    public String getAccountName() {
        return accountName;
    }
}
