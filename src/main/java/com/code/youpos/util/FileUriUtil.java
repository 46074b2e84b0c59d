package com.code.youpos.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * A content Uri for one of the app's files, to hand to another app (the camera). It is served by
 * the FileProvider declared with authority PACKAGE_NAME + ".fileProvider"; without that provider a
 * file Uri is used.
 */
public class FileUriUtil {

    private FileUriUtil() {
    }

    public static Uri getUriForFile(Context context, File file) {
        if (file == null) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } catch (IllegalArgumentException e) {
            // No provider covers this file.
            return Uri.fromFile(file);
        }
    }
}
