package com.code.youpos.threelib.retrofit.sm2;

/**
 * Result of SM2SignVerUtils: the verify outcome, or the signature as hex of its DER encoding.
 */
public class SM2SignVO {

    private boolean verify;
    private String sm2_signForSoft;

    public boolean isVerify() {
        return verify;
    }

    public String getSm2_signForSoft() {
        return sm2_signForSoft;
    }

    static SM2SignVO verified(boolean verify) {
        SM2SignVO vo = new SM2SignVO();
        vo.verify = verify;
        return vo;
    }

    static SM2SignVO signed(String signHex) {
        SM2SignVO vo = new SM2SignVO();
        vo.sm2_signForSoft = signHex;
        return vo;
    }
}
