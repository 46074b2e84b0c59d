package com.code.youpos.common.bean;

/**
 * The newest app version the server offers.
 */
public class FindNewestVersion {

    private String filePath;
    private String fileName;
    private String upgradeDescription;
    private String fileVersion;
    /** 0 up to date, 1 optional update, 2 forced update. */
    private int needUpgrade;

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUpgradeDescription() {
        return upgradeDescription;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public int getNeedUpgrade() {
        return needUpgrade;
    }
}
