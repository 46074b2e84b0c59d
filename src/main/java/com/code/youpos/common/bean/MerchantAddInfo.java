package com.code.youpos.common.bean;

import java.util.List;

/**
 * The body of a merchant material update: retaken photos and the terminal address.
 */
public class MerchantAddInfo {

    private List<MerchantImage> imageList;
    private String terminalAddr;

    public void setImageList(List<MerchantImage> imageList) {
        this.imageList = imageList;
    }

    public void setTerminalAddr(String terminalAddr) {
        this.terminalAddr = terminalAddr;
    }
}
