package com.code.youpos.common.bean;

public class GetClientPrivateKey {

    /** The client's SM2 private key, SM4-encrypted under the master key (hex). */
    private String key;

    public String getKey() {
        return key;
    }
}
