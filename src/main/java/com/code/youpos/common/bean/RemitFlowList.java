package com.code.youpos.common.bean;

import java.io.Serializable;

/**
 * One withdrawal record; passed to the detail screen as a Serializable extra. The texts the
 * screens cut or trim start as "" rather than null.
 */
public class RemitFlowList implements Serializable {

    private static final long serialVersionUID = 1L;

    private String reqFlowNo;
    private String createTime;
    private String bankAccountName;
    private String bankName = "";
    private String bankAccountNoMask = "";
    /** 1 corporate, 2 personal. */
    private int bankAccountType;
    private String amount = "";
    private String receiveAmount = "";
    /** 1 succeeded, 2 in progress, 3 failed. */
    private int remitStatus;
    private String withdrawFailedReason;
    /** 1 POS, 2 QR code. */
    private int businessType;

    public String getReqFlowNo() {
        return reqFlowNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getBankAccountName() {
        return bankAccountName;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankAccountNoMask() {
        return bankAccountNoMask;
    }

    public int getBankAccountType() {
        return bankAccountType;
    }

    public String getAmount() {
        return amount;
    }

    public String getReceiveAmount() {
        return receiveAmount;
    }

    public int getRemitStatus() {
        return remitStatus;
    }

    public String getWithdrawFailedReason() {
        return withdrawFailedReason;
    }

    public int getBusinessType() {
        return businessType;
    }
}
