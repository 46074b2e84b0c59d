/*
 * Toggles only the light-status-bar bit of the decor view's system UI flags and keeps every other
 * bit; with no activity, or below API 23, it does nothing.
 */
package com.code.youpos.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/** Status bar icon colour: dark icons for a light status bar (Android 6 and later). */
public class StatusBarUtils {

    private StatusBarUtils() {
    }

    public static void setStatusBarDark(Activity activity, boolean dark) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Reading the current flags first keeps bits set elsewhere intact when they are written
        // back below.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
