package com.code.youpos.common.bean;

import java.util.List;

/**
 * The bank branch list reply.
 */
public class SubBankList {

    private List<SubBank> subBankList;

    public List<SubBank> getSubBankList() {
        return subBankList;
    }
}
