package com.code.youpos.common.bean;

import java.io.Serializable;

/**
 * A merchant category (MCC); passed back from the pickers as a Serializable extra.
 */
public class MerchantMCC implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mcc;
    private String mccName;

    public String getMcc() {
        return mcc;
    }

    public String getMccName() {
        return mccName;
    }
}
