/*
 * Wraps the bank list of the server reply for the bank pickers.
 */
package com.code.youpos.common.bean;

import java.util.List;

/**
 * The bank list reply.
 */
public class BankTypeList {

    private List<BankType> bankList;

    public List<BankType> getBankList() {
        return bankList;
    }
}
