package com.code.youpos.common.bean;

/**
 * An ID card OCR or photo upload result. id is the stored file's id on upload replies.
 */
public class IdCardInfo {

    private String id;
    private String fileId;
    private String name;
    private String idNo;
    private String address;
    private String validBegin;
    private String validEnd;

    public String getId() {
        return id;
    }

    public String getFileId() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getAddress() {
        return address;
    }

    public String getValidBegin() {
        return validBegin;
    }

    public String getValidEnd() {
        return validEnd;
    }
}
