package com.code.youpos.common.bean;

/**
 * One QR code transaction that can be chosen for withdrawal. cardNo starts as "" rather than
 * null, since the list shows its last four characters.
 */
public class ErWeiList {

    private String transTime;
    private String amount;
    private String settleAmount;
    private String rrn;
    private String transCode;
    private String cardBankName;
    private String cardNo = "";
    /** Whether the transaction is chosen; kept on the client only. */
    private boolean checked;

    public String getTransTime() {
        return transTime;
    }

    public String getAmount() {
        return amount;
    }

    public String getSettleAmount() {
        return settleAmount;
    }

    public String getRrn() {
        return rrn;
    }

    public String getTransCode() {
        return transCode;
    }

    public String getCardBankName() {
        return cardBankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
