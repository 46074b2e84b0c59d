package com.code.youpos.common.bean;

/**
 * A bank card bound to the merchant for card payments.
 */
public class UndersignCardPack {

    private String cardId;
    /** "1" cards cannot be unbound. */
    private String cardStatus;
    private String bankName;
    private String cardNo = "";
    private String cardType;

    public String getCardId() {
        return cardId;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardType() {
        return cardType;
    }
}
