package com.code.youpos.update.download.task;

import com.code.youpos.common.base.AppConstants;
import com.code.youpos.component.download.listener.DownloadListener;

import java.io.File;

/**
 * One file to download with DownloadManager (an app update or an advert video): where from,
 * where to, and for an update its version and description.
 */
public class AdvertDownloadTask {

    private final String downloadUrl;
    private String savePath;
    private String upgradeDescription;
    private String fileVersion;
    private DownloadListener downloadListener;

    public AdvertDownloadTask(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public AdvertDownloadTask(String downloadUrl, DownloadListener downloadListener) {
        this.downloadUrl = downloadUrl;
        this.downloadListener = downloadListener;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /** The full path the file is written to. */
    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /** The last part of the save path, e.g. "app.apk"; null before a save path is set. */
    public String getFileName() {
        return savePath == null ? null : new File(savePath).getName();
    }

    /**
     * Sets the save path from a name: a bare file name goes into AppConstants.apkDir, a path is
     * taken as it is.
     */
    public void setFileName(String fileName) {
        if (fileName == null) {
            savePath = null;
        } else if (fileName.contains("/")) {
            savePath = fileName;
        } else {
            savePath = AppConstants.apkDir + fileName;
        }
    }

    public String getUpgradeDescription() {
        return upgradeDescription;
    }

    public void setUpgradeDescription(String upgradeDescription) {
        this.upgradeDescription = upgradeDescription;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(String fileVersion) {
        this.fileVersion = fileVersion;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }
}
