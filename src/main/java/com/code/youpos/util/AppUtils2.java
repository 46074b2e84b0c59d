package com.code.youpos.util;

import com.code.youpos.common.base.AppConstants;

import java.io.File;

/** The app's working folders under AppConstants.baseDir: photos (picDir) and downloads (apkDir). */
public class AppUtils2 {

    private AppUtils2() {
    }

    /**
     * Makes sure the photo and download folders exist; called before a photo is taken or picked
     * and before something is downloaded.
     */
    public static void prepareDir() {
        mkdirs(AppConstants.picDir);
        mkdirs(AppConstants.apkDir);
    }

    /** Deletes everything inside the folder at path and keeps the folder itself. */
    public static void clearDirectory(String path) {
        if (path == null) {
            return;
        }
        File[] children = new File(path).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            delete(child);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    private static void mkdirs(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
    }
}
