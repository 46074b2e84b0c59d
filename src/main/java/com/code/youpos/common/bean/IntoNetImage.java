package com.code.youpos.common.bean;

import java.io.Serializable;

/**
 * A photo sent with a request: its type code, its Base64 data and the server's file id. An entry
 * with an empty img stands for the "take a photo" slot of the photo lists.
 */
public class IntoNetImage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imgType;
    private String img;
    private String fileId;

    public IntoNetImage(String imgType, String img) {
        this.imgType = imgType;
        this.img = img;
    }

    public IntoNetImage(String imgType, String img, String fileId) {
        this(imgType, img);
        this.fileId = fileId;
    }

    public String getImgType() {
        return imgType;
    }

    public String getImg() {
        return img;
    }

    public String getFileId() {
        return fileId;
    }
}
