package com.code.youpos.common.bean;

/**
 * A retaken merchant photo: its type number and its Base64 data.
 */
public class MerchantImage {

    private int type;
    private String imageData;

    public MerchantImage(int type, String imageData) {
        this.type = type;
        this.imageData = imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }
}
