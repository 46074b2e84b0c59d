package com.code.youpos.util;

import android.view.View;

/** Shows views (VISIBLE) or removes them from the layout (GONE); null views are skipped. */
public class ViewVisibilityHelper {

    private ViewVisibilityHelper() {
    }

    public static void setVisible(boolean visible, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
