package com.code.youpos.common.bean;

public class AppTestLicense {

    /** 1 when the server accepts the app's licence. */
    private int status;

    public int getStatus() {
        return status;
    }
}
