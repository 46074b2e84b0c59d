/*
 * Serializable holder of merchant profile and status data: forty-five fields, each with a plain
 * getter and setter, and no other logic. Forty-two fields are Strings, flags and dates included,
 * so callers compare text rather than test booleans or numbers; the other three are primitive
 * ints. Getters return exactly what was last set, with no trimming, parsing or defaulting, except
 * that one remark field starts as an empty string.
 */
package com.code.youpos.common.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class's members; adding,
 * removing or retyping any member changes it, and a copy serialized before the change then fails
 * to deserialize with InvalidClassException.
 */
public class MerchantInformation  implements Serializable {

    private String channelRegStatus;
    /**
     * A primitive int, so if it is never set it reads 0 rather than null, and a caller cannot tell
     * an absent status from a real 0.
     */
    private int alipayChannelAuthStatus;
    /**
     * Stored separately from the int status above and never checked against it here, so a link can
     * be present whatever the status says.
     */
    private String alipayChannelAuthLink;
    /**
     * Like every field whose name starts with "is", this flag is a String, so a caller must
     * compare its text, and allow for null, rather than test it as a boolean.
     */
    private String isEnterpriseLimit;
    private String merchAddr;
    private String realName;
    private String isAllowComparison;
    private String wxRemark;
    private String accessNode;
    private String isGestured;
    /**
     * Second of the three int statuses; it follows the same rule and reads 0 when unset.
     */
    private int wxChannelAuthStatus;
    /**
     * Kept as a String, so leading zeros or a country prefix survive as given.
     */
    private String mobile;
    private String microAddFlag;
    /**
     * The only field with an initial value: getMicroAddRemark returns an empty string until the
     * setter replaces it, and passing null to the setter makes the getter return null afterwards.
     */
    private String microAddRemark = "";
    private String microAddOpenStatus;
    private String wechatPayStatus;
    private String lifeFlag;
    private String isInitialPwd;
    private String merchName;
    /**
     * The code and its name are stored in separate fields and are never checked against each other
     * here.
     */
    private String mcc;
    private String storeCheckStatus;
    private String wxChannelAuthLink;
    private String alipayStatus;
    /**
     * Third int status, also 0 when unset; it is separate from the String pay-status fields, and
     * nothing here keeps them consistent.
     */
    private int wechatAuthStatus;
    /**
     * License start and end dates are plain Strings in whatever format the setter received, so any
     * ordering or range check must parse them first.
     */
    private String licenseStartTime;
    /**
     * A String, so any letters or leading zeros in the number are kept as given.
     */
    private String licenseNo;
    private String isMobileAuth;
    private String checkRemark;
    private String signStatus;
    private String storeCheckMark;
    private String isRegistered;
    private String isRegisteredUser;
    private String agentId;
    private String alipayRemark;
    private String merchId;
    private String accountName;
    private String enterpriseMerchantType;
    private String gradeMerchLevel;
    private String mccName;
    private String licenseEndTime;
    private String settleType;
    private String isTerminal;
    private String comments;
    private String legalName;
    private String legalSettlement;

    /**
     * Each getter returns its field as stored, which may be null for any String field that was
     * never set.
     */
    public String getAccessNode() {
        return accessNode;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getAlipayChannelAuthLink() {
        return alipayChannelAuthLink;
    }

    public int getAlipayChannelAuthStatus() {
        return alipayChannelAuthStatus;
    }

    public String getAlipayRemark() {
        return alipayRemark;
    }

    public String getAlipayStatus() {
        return alipayStatus;
    }

    public String getChannelRegStatus() {
        return channelRegStatus;
    }

    public String getCheckRemark() {
        return checkRemark;
    }

    public String getComments() {
        return comments;
    }

    public String getEnterpriseMerchantType() {
        return enterpriseMerchantType;
    }

    public String getGradeMerchLevel() {
        return gradeMerchLevel;
    }

    public String getIsAllowComparison() {
        return isAllowComparison;
    }

    public String getIsEnterpriseLimit() {
        return isEnterpriseLimit;
    }

    public String getIsGestured() {
        return isGestured;
    }

    public String getIsInitialPwd() {
        return isInitialPwd;
    }

    public String getIsMobileAuth() {
        return isMobileAuth;
    }

    public String getIsRegistered() {
        return isRegistered;
    }

    public String getIsRegisteredUser() {
        return isRegisteredUser;
    }

    public String getIsTerminal() {
        return isTerminal;
    }

    public String getLegalName() {
        return legalName;
    }

    public String getLegalSettlement() {
        return legalSettlement;
    }

    public String getLicenseEndTime() {
        return licenseEndTime;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public String getLicenseStartTime() {
        return licenseStartTime;
    }

    public String getLifeFlag() {
        return lifeFlag;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMccName() {
        return mccName;
    }

    public String getMerchAddr() {
        return merchAddr;
    }

    public String getMerchId() {
        return merchId;
    }

    public String getMerchName() {
        return merchName;
    }

    public String getMicroAddFlag() {
        return microAddFlag;
    }

    public String getMicroAddOpenStatus() {
        return microAddOpenStatus;
    }

    public String getMicroAddRemark() {
        return microAddRemark;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRealName() {
        return realName;
    }

    public String getSettleType() {
        return settleType;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public String getStoreCheckMark() {
        return storeCheckMark;
    }

    public String getStoreCheckStatus() {
        return storeCheckStatus;
    }

    public int getWechatAuthStatus() {
        return wechatAuthStatus;
    }

    public String getWechatPayStatus() {
        return wechatPayStatus;
    }

    public String getWxChannelAuthLink() {
        return wxChannelAuthLink;
    }

    public int getWxChannelAuthStatus() {
        return wxChannelAuthStatus;
    }

    public String getWxRemark() {
        return wxRemark;
    }

    /**
     * Setters assign the argument with no validation, so null, empty or unexpected text is stored
     * unchanged and later returned by the matching getter.
     */
    public void setAccessNode(String accessNode) {
        this.accessNode = accessNode;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setAlipayChannelAuthLink(String alipayChannelAuthLink) {
        this.alipayChannelAuthLink = alipayChannelAuthLink;
    }

    /**
     * Takes an int, so a caller holding this status as text must parse it before calling.
     */
    public void setAlipayChannelAuthStatus(int alipayChannelAuthStatus) {
        this.alipayChannelAuthStatus = alipayChannelAuthStatus;
    }

    public void setAlipayRemark(String alipayRemark) {
        this.alipayRemark = alipayRemark;
    }

    public void setAlipayStatus(String alipayStatus) {
        this.alipayStatus = alipayStatus;
    }

    public void setChannelRegStatus(String channelRegStatus) {
        this.channelRegStatus = channelRegStatus;
    }

    public void setCheckRemark(String checkRemark) {
        this.checkRemark = checkRemark;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setEnterpriseMerchantType(String enterpriseMerchantType) {
        this.enterpriseMerchantType = enterpriseMerchantType;
    }

    public void setGradeMerchLevel(String gradeMerchLevel) {
        this.gradeMerchLevel = gradeMerchLevel;
    }

    public void setIsAllowComparison(String isAllowComparison) {
        this.isAllowComparison = isAllowComparison;
    }

    public void setIsEnterpriseLimit(String isEnterpriseLimit) {
        this.isEnterpriseLimit = isEnterpriseLimit;
    }

    public void setIsGestured(String isGestured) {
        this.isGestured = isGestured;
    }

    public void setIsInitialPwd(String isInitialPwd) {
        this.isInitialPwd = isInitialPwd;
    }

    public void setIsMobileAuth(String isMobileAuth) {
        this.isMobileAuth = isMobileAuth;
    }

    public void setIsRegistered(String isRegistered) {
        this.isRegistered = isRegistered;
    }

    public void setIsRegisteredUser(String isRegisteredUser) {
        this.isRegisteredUser = isRegisteredUser;
    }

    public void setIsTerminal(String isTerminal) {
        this.isTerminal = isTerminal;
    }

    public void setLegalName(String legalName) {
        this.legalName = legalName;
    }

    public void setLegalSettlement(String legalSettlement) {
        this.legalSettlement = legalSettlement;
    }

    public void setLicenseEndTime(String licenseEndTime) {
        this.licenseEndTime = licenseEndTime;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public void setLicenseStartTime(String licenseStartTime) {
        this.licenseStartTime = licenseStartTime;
    }

    public void setLifeFlag(String lifeFlag) {
        this.lifeFlag = lifeFlag;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMccName(String mccName) {
        this.mccName = mccName;
    }

    public void setMerchAddr(String merchAddr) {
        this.merchAddr = merchAddr;
    }

    public void setMerchId(String merchId) {
        this.merchId = merchId;
    }

    public void setMerchName(String merchName) {
        this.merchName = merchName;
    }

    public void setMicroAddFlag(String microAddFlag) {
        this.microAddFlag = microAddFlag;
    }

    public void setMicroAddOpenStatus(String microAddOpenStatus) {
        this.microAddOpenStatus = microAddOpenStatus;
    }

    /**
     * Passing null here overrides the empty-string default set on the field.
     */
    public void setMicroAddRemark(String microAddRemark) {
        this.microAddRemark = microAddRemark;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public void setSignStatus(String signStatus) {
        this.signStatus = signStatus;
    }

    public void setStoreCheckMark(String storeCheckMark) {
        this.storeCheckMark = storeCheckMark;
    }

    public void setStoreCheckStatus(String storeCheckStatus) {
        this.storeCheckStatus = storeCheckStatus;
    }

    public void setWechatAuthStatus(int wechatAuthStatus) {
        this.wechatAuthStatus = wechatAuthStatus;
    }

    public void setWechatPayStatus(String wechatPayStatus) {
        this.wechatPayStatus = wechatPayStatus;
    }

    public void setWxChannelAuthLink(String wxChannelAuthLink) {
        this.wxChannelAuthLink = wxChannelAuthLink;
    }

    /**
     * Like the other two int setters, it stores any int, negative values included, because no
     * range is checked.
     */
    public void setWxChannelAuthStatus(int wxChannelAuthStatus) {
        this.wxChannelAuthStatus = wxChannelAuthStatus;
    }

    public void setWxRemark(String wxRemark) {
        this.wxRemark = wxRemark;
    }
}
