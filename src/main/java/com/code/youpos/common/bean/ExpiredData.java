package com.code.youpos.common.bean;

/**
 * The deadline by which the store photos must be supplied.
 */
public class ExpiredData {

    private String imgExpiredDate;

    public String getImgExpiredDate() {
        return imgExpiredDate;
    }
}
