/*
 * Serializable holder of seven String fields, each with a plain getter and setter, used as the
 * element type of ChannelReportList.ProductInfo's sublist. Every field, the status-like ones
 * included, is text, so callers compare strings rather than numbers, and unset fields read back as
 * null.
 */
package com.code.youpos.common.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's members; adding, removing
 * or retyping a field makes previously serialized copies fail to deserialize.
 */
public class ChannelReportBean implements Serializable {

    private String authStatus;
    private String authLink;
    private String merName;
    private String remark;
    private String state;
    private String enterType;
    private String channelMerno;

    public String getAuthLink() {
        return authLink;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public String getChannelMerno() {
        return channelMerno;
    }

    public String getEnterType() {
        return enterType;
    }

    public String getMerName() {
        return merName;
    }

    public String getRemark() {
        return remark;
    }

    public String getState() {
        return state;
    }

    public void setAuthLink(String authLink) {
        this.authLink = authLink;
    }

    public void setAuthStatus(String authStatus) {
        this.authStatus = authStatus;
    }

    public void setChannelMerno(String channelMerno) {
        this.channelMerno = channelMerno;
    }

    public void setEnterType(String enterType) {
        this.enterType = enterType;
    }

    public void setMerName(String merName) {
        this.merName = merName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setState(String state) {
        this.state = state;
    }
}
