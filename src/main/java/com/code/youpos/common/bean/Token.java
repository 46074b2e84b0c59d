package com.code.youpos.common.bean;

/**
 * A one-time token for a protected request.
 */
public class Token {

    private String token;

    public String getToken() {
        return token;
    }
}
