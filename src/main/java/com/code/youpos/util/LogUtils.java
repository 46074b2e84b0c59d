/*
 * Every overload ends in log(tag, message), which uses TAG in place of a null tag, so Log.d always
 * receives a non-null tag and message.
 */
package com.code.youpos.util;

import android.util.Log;

/** Debug logging through android.util.Log; null messages are logged as "null". */
public class LogUtils {

    private static final String TAG = "youpos";

    private LogUtils() {
    }

    public static void log(String tag, String message) {
        Log.d(tag == null ? TAG : tag, String.valueOf(message));
    }

    /**
     * Behaves exactly like logMessage; both log under TAG.
     */
    public static void log(String message) {
        log(TAG, message);
    }

    public static void logMessage(String message) {
        log(TAG, message);
    }

    public static void logTag(String tag, String message) {
        log(tag, message);
    }
}
