package com.code.youpos.common.bean;

/**
 * A bank card OCR / upload result: the recognised card number and the stored file id.
 */
public class BankCardInfo {

    private String cardNo;
    private String fileId;

    public String getCardNo() {
        return cardNo;
    }

    public String getFileId() {
        return fileId;
    }
}
