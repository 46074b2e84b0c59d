/*
 * Collects the values of the personal onboarding step as plain strings. Each field has a getter
 * and a setter that store and return the value unchanged, with no checks, defaults or copies. Bank
 * and location choices are held as name and code pairs, and unlike the enterprise record, only
 * province and city are kept, with no county and no photos.
 */
package com.code.youpos.common.bean;

/**
 * The personal merchant's identity and settlement step, sent as a map built from its JSON.
 */
public class IntoNet {

    /**
     * Any string is accepted; this class attaches no meaning to its values.
     */
    private String accountType;
    private String accountName;
    /**
     * accountIdCard and the two accountIdcard date fields below are spelled differently; each name
     * is kept exactly as declared.
     */
    private String accountIdCard;
    private String address;
    /**
     * typeCode and typeName mirror the fields of BankType, while bankName and bankCode further
     * down form a second, separate pair.
     */
    private String typeCode;
    private String typeName;
    /**
     * The validity dates are text in whatever format is set; nothing here parses or compares them.
     */
    private String accountIdcardStartTime;
    private String accountIdcardEndTime;
    private String merchName;
    private String accountMobile;
    private String accountCardNo;
    /**
     * Province and city each keep a name and a code, the same two values an Area carries; setting
     * one half of a pair does not update the other.
     */
    private String provinceName;
    private String provinceCode;
    private String cityName;
    private String cityCode;
    private String bankName;
    private String bankCode;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        // Every setter here stores its argument as given, null included.
        this.accountType = accountType;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountIdCard() {
        return accountIdCard;
    }

    public void setAccountIdCard(String accountIdCard) {
        this.accountIdCard = accountIdCard;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getAccountIdcardStartTime() {
        return accountIdcardStartTime;
    }

    public void setAccountIdcardStartTime(String accountIdcardStartTime) {
        this.accountIdcardStartTime = accountIdcardStartTime;
    }

    public String getAccountIdcardEndTime() {
        return accountIdcardEndTime;
    }

    public void setAccountIdcardEndTime(String accountIdcardEndTime) {
        this.accountIdcardEndTime = accountIdcardEndTime;
    }

    public String getMerchName() {
        return merchName;
    }

    public void setMerchName(String merchName) {
        this.merchName = merchName;
    }

    public String getAccountMobile() {
        return accountMobile;
    }

    public void setAccountMobile(String accountMobile) {
        this.accountMobile = accountMobile;
    }

    public String getAccountCardNo() {
        return accountCardNo;
    }

    public void setAccountCardNo(String accountCardNo) {
        this.accountCardNo = accountCardNo;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }
}
