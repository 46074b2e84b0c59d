package com.code.youpos.common.bean;

/**
 * Holds, for the whole process, the merchant material update being put together. Once an update
 * is accepted, clearAddinfoData starts a fresh one.
 */
public class MerchantNewAddInfo {

    private static final MerchantNewAddInfo INSTANCE = new MerchantNewAddInfo();

    private MerchantAddInfo addInfo = new MerchantAddInfo();

    private MerchantNewAddInfo() {
    }

    public static MerchantNewAddInfo getAddInfo() {
        return INSTANCE;
    }

    public void clearAddinfoData() {
        addInfo = new MerchantAddInfo();
    }
}
