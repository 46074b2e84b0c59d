package com.code.youpos.common.bean;

/**
 * Card details looked up by card number. bankCardType "2" and "3" are credit cards.
 */
public class BankCardInf {

    private String bankCardType;

    public String getBankCardType() {
        return bankCardType;
    }
}
