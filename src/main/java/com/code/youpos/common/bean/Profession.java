package com.code.youpos.common.bean;

import java.io.Serializable;

/**
 * An occupation from the profession list; passed back from the picker as a Serializable extra.
 */
public class Profession implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
