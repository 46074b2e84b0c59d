package com.code.youpos.common.bean;

import java.io.Serializable;

/**
 * The login reply; kept in storage as "sessionid".
 */
public class UserBaseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }
}
