package com.code.youpos.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.code.youpos.common.base.AppConstants;

import java.io.File;

/**
 * Starts the system camera for a full-size photo, answered in the activity's onActivityResult
 * with the given request code. From Android 10 (isAndroidQ) the photo goes to a new media-store
 * entry whose Uri is returned; before, to a file in AppConstants.picDir that is returned.
 */
public class ToolUtil {

    private ToolUtil() {
    }

    /** True from Android 10 on, where photos go through the media store. */
    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Android 10 and later: the camera writes into a new media-store image, whose Uri is returned. */
    public static Uri takePhotoForQ(Activity activity, int requestCode) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/youpos");
        }
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IllegalStateException("no media store entry for the photo");
        }
        startCamera(activity, requestCode, uri);
        return uri;
    }

    /** Before Android 10: the camera writes a new file in AppConstants.picDir, which is returned. */
    public static File takePhoto(Activity activity, int requestCode) {
        return takePhoto(activity, requestCode, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** The camera writes AppConstants.picDir + fileName (replacing an earlier photo of that name). */
    public static File takePhoto(Activity activity, int requestCode, String fileName) {
        File dir = new File(AppConstants.picDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        File file = new File(dir, fileName);
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
        startCamera(activity, requestCode, FileUriUtil.getUriForFile(activity, file));
        return file;
    }

    /** The columns to query an image Uri with; column 1 is the file path. */
    @SuppressWarnings("deprecation")
    public static String[] getProjections() {
        return new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
    }

    private static void startCamera(Activity activity, int requestCode, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Throws ActivityNotFoundException when there is no camera app; callers report it.
        activity.startActivityForResult(intent, requestCode);
    }
}
