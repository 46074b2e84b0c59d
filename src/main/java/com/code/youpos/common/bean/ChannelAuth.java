/*
 * Mutable holder of eight String fields, each with a plain getter and setter. The setters store
 * whatever they are given, null included, and no field has a default, so any unset field reads
 * back as null. Unlike ChannelReportBean and MerchantInformation, it does not implement
 * Serializable, so it cannot be passed as a Serializable extra in an Intent or Bundle.
 */
package com.code.youpos.common.bean;

public class ChannelAuth {

    private String resMessage;
    private String id;
    private String idNumber;
    private String bankName;
    private String merNo;
    private String screenName;
    private String screenNum;
    private String resphone;

    public String getBankName() {
        return bankName;
    }

    public String getId() { return id;}

    public String getIdNumber() {
        return idNumber;
    }

    public String getMerNo() {
        return merNo;
    }

    public String getResMessage() {
        return resMessage;
    }

    public String getResphone() {
        return resphone;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getScreenNum() {
        return screenNum;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setId(String id) { this.id = id;}

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setMerNo(String merNo) {
        this.merNo = merNo;
    }

    public void setResMessage(String resMessage) {
        this.resMessage = resMessage;
    }

    public void setResphone(String resphone) {
        this.resphone = resphone;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setScreenNum(String screenNum) {
        this.screenNum = screenNum;
    }
}
