/*
 * Keeps every value as a string except the photo list, and no setter checks its input, so whatever
 * the screens set is exactly what the record holds. Bank and area choices are stored as code and
 * name pairs, matching the typeCode/typeName and cityCode/cityName pairs of BankType and Area. The
 * licence and legal-person fields and authMessage have no setters, so nothing in the app can
 * change them through this class; they only carry values the record already holds. The
 * authorised-person fields sit beside the legal person's own fields rather than replacing them.
 */
package com.code.youpos.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The enterprise merchant's onboarding record: settlement account, authorised person and photos.
 * The app fills it and sends it as a map built from its JSON; the audit queries return it filled.
 */
public class EnterPriseNet {

    private String merchId;
    private String token;
    private String merchName;
    private String licenseNo;
    /**
     * Licence dates are kept as text in whatever format they arrive in; nothing here parses or
     * compares them.
     */
    private String licenseStartTime;
    private String licenseEndTime;
    private String licenseAddr;
    private String mccName;
    private String legalName;
    private String legalCertNo;
    /** "G" corporate settlement, "S" personal settlement. */
    private String accountType;
    /** For personal settlement: "1" the legal person, "0" an authorised person. */
    private String legalSettlement;
    private String accountName;
    private String accountId;
    private String accountCardNo;
    private String accountMobile;
    /**
     * Kept separate from accountMobile; setting one of the two does not set the other.
     */
    private String bankMobilePhone;
    /**
     * typeCode and typeName mirror the two fields of BankType, while bankCode and bankName below
     * form a separate pair.
     */
    private String typeCode;
    private String typeName;
    private String bankCode;
    private String bankName;
    /**
     * Each area level (province, city and county) is stored as a code and a name, the same two
     * values an Area carries; setting one half of a pair does not update the other.
     */
    private String bankProvince;
    private String bankProvinceName;
    private String bankCity;
    private String bankCityName;
    private String bankCounty;
    private String bankCountyName;
    /**
     * Details of the authorised person that legalSettlement "0" refers to.
     */
    private String authorizerIdCard;
    private String authorizerIdCardStartTime;
    private String authorizerIdCardEndTime;
    private String authorizerMobile;
    private String authorizerAddr;
    private String snNo;
    /**
     * Starts as an empty list, so a newly built record never returns null here; setImageList can
     * still replace it with null.
     */
    private List<IntoNetImage> imageList = new ArrayList<>();
    /** Why the store photos were rejected. */
    private String authMessage;

    public String getMerchId() {
        return merchId;
    }

    public void setMerchId(String merchId) {
        this.merchId = merchId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMerchName() {
        return merchName;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public String getLicenseStartTime() {
        return licenseStartTime;
    }

    public String getLicenseEndTime() {
        return licenseEndTime;
    }

    public String getLicenseAddr() {
        return licenseAddr;
    }

    public String getMccName() {
        return mccName;
    }

    public String getLegalName() {
        return legalName;
    }

    public String getLegalCertNo() {
        return legalCertNo;
    }

    public String getAccountType() {
        return accountType;
    }

    /**
     * No check against "G" or "S" is made; any string, null included, is stored.
     */
    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getLegalSettlement() {
        return legalSettlement;
    }

    public void setLegalSettlement(String legalSettlement) {
        this.legalSettlement = legalSettlement;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountCardNo() {
        return accountCardNo;
    }

    public void setAccountCardNo(String accountCardNo) {
        this.accountCardNo = accountCardNo;
    }

    public String getAccountMobile() {
        return accountMobile;
    }

    public void setAccountMobile(String accountMobile) {
        this.accountMobile = accountMobile;
    }

    public String getBankMobilePhone() {
        return bankMobilePhone;
    }

    public void setBankMobilePhone(String bankMobilePhone) {
        this.bankMobilePhone = bankMobilePhone;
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

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankProvince() {
        return bankProvince;
    }

    public void setBankProvince(String bankProvince) {
        this.bankProvince = bankProvince;
    }

    public String getBankProvinceName() {
        return bankProvinceName;
    }

    public void setBankProvinceName(String bankProvinceName) {
        this.bankProvinceName = bankProvinceName;
    }

    public String getBankCity() {
        return bankCity;
    }

    public void setBankCity(String bankCity) {
        this.bankCity = bankCity;
    }

    public String getBankCityName() {
        return bankCityName;
    }

    public void setBankCityName(String bankCityName) {
        this.bankCityName = bankCityName;
    }

    public String getBankCounty() {
        return bankCounty;
    }

    public void setBankCounty(String bankCounty) {
        this.bankCounty = bankCounty;
    }

    public String getBankCountyName() {
        return bankCountyName;
    }

    public void setBankCountyName(String bankCountyName) {
        this.bankCountyName = bankCountyName;
    }

    public String getAuthorizerIdCard() {
        return authorizerIdCard;
    }

    public void setAuthorizerIdCard(String authorizerIdCard) {
        this.authorizerIdCard = authorizerIdCard;
    }

    /**
     * The authorised person's ID validity dates are stored as text, like the licence dates.
     */
    public String getAuthorizerIdCardStartTime() {
        return authorizerIdCardStartTime;
    }

    public void setAuthorizerIdCardStartTime(String authorizerIdCardStartTime) {
        this.authorizerIdCardStartTime = authorizerIdCardStartTime;
    }

    public String getAuthorizerIdCardEndTime() {
        return authorizerIdCardEndTime;
    }

    public void setAuthorizerIdCardEndTime(String authorizerIdCardEndTime) {
        this.authorizerIdCardEndTime = authorizerIdCardEndTime;
    }

    public String getAuthorizerMobile() {
        return authorizerMobile;
    }

    public void setAuthorizerMobile(String authorizerMobile) {
        this.authorizerMobile = authorizerMobile;
    }

    public String getAuthorizerAddr() {
        return authorizerAddr;
    }

    public void setAuthorizerAddr(String authorizerAddr) {
        this.authorizerAddr = authorizerAddr;
    }

    public String getSnNo() {
        return snNo;
    }

    public void setSnNo(String snNo) {
        this.snNo = snNo;
    }

    /**
     * Returns the live list, not a copy, so adding photos through it changes this record.
     */
    public List<IntoNetImage> getImageList() {
        return imageList;
    }

    /**
     * Stores the given list itself; later changes the caller makes to that list show up here.
     */
    public void setImageList(List<IntoNetImage> imageList) {
        this.imageList = imageList;
    }

    public String getAuthMessage() {
        return authMessage;
    }
}
