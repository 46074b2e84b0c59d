package com.code.youpos.common.bean;

/**
 * A settlement card of the merchant.
 */
public class QueryBankCard {

    /** 1 for the card POS settlements go to. */
    private int isDefaultPosSettle;
    private String bankName;
    private String bankAccountNo;
    /** 1 corporate account, otherwise personal. */
    private int bankAccountType;
    private String bankAccountName;

    public int getIsDefaultPosSettle() {
        return isDefaultPosSettle;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankAccountNo() {
        return bankAccountNo;
    }

    public int getBankAccountType() {
        return bankAccountType;
    }

    public String getBankAccountName() {
        return bankAccountName;
    }
}
