package com.code.youpos.common.bean;

/**
 * The merchant's fee rates (shown by the fee details binding).
 */
public class MerchantFeeBean {

    private String cFeeRate;
    private String dFeeRate;
    /** Cap of the debit card fee, in yuan. */
    private Integer dFeeMax;
    private String ycFreeFeeRate;
    private String ydFreeFeeRate;
    private String d0FeeRate;
    private String d0SingleCashDrawal;

    public String getCFeeRate() {
        return cFeeRate;
    }

    public String getDFeeRate() {
        return dFeeRate;
    }

    public Integer getDFeeMax() {
        return dFeeMax;
    }

    public String getYcFreeFeeRate() {
        return ycFreeFeeRate;
    }

    public String getYdFreeFeeRate() {
        return ydFreeFeeRate;
    }

    public String getD0FeeRate() {
        return d0FeeRate;
    }

    public String getD0SingleCashDrawal() {
        return d0SingleCashDrawal;
    }
}
