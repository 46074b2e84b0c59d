package com.code.youpos.common.bean;

/**
 * A file the server offers at start: fileType 2 is the start video, others are banner images.
 */
public class Advert {

    private int fileType;
    private String filePath;
    private String fileName;
    private String jumpPath;
    private int jumpSupport;

    public int getFileType() {
        return fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getJumpPath() {
        return jumpPath;
    }

    /** 1 when tapping the advert opens jumpPath. */
    public int isJumpSupport() {
        return jumpSupport;
    }
}
