package com.code.youpos.common.bean;

/**
 * The contract-signing reply: the H5 page the merchant signs on.
 */
public class AgreeSignUrl {

    private String signH5;

    public String getSignH5() {
        return signH5;
    }
}
