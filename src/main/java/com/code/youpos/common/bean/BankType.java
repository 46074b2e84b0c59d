package com.code.youpos.common.bean;

import java.io.Serializable;

/**
 * A bank (type) from the bank list; passed back from the pickers as a Serializable extra.
 */
public class BankType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String typeCode;
    private String typeName;

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
