package com.code.youpos.common.bean;

/**
 * A server reply: code and message in clear, data SM2-encrypted to the client (hex), and the
 * server's signature over code + message + data.
 */
public class CommonData {

    private String code;
    private String message;
    private String data;
    private String sign;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public String getSign() {
        return sign;
    }
}
