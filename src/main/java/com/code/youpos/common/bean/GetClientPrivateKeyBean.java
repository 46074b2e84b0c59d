package com.code.youpos.common.bean;

/**
 * The key exchange reply, in clear: data holds the client key encrypted under the master key.
 */
public class GetClientPrivateKeyBean {

    private String code;
    private String message;
    private GetClientPrivateKey data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public GetClientPrivateKey getData() {
        return data;
    }
}
