package com.code.youpos.util;

import android.util.SparseArray;

/** Drops a second tap on the same view id that comes within FAST_CLICK_INTERVAL ms of the last one. */
public class ClickFilter {

    private static final long FAST_CLICK_INTERVAL = 1000;

    private static final SparseArray<Long> lastClickTimes = new SparseArray<>();

    private ClickFilter() {
    }

    /** True when the tap should be ignored; otherwise the tap is recorded. */
    public static synchronized boolean isFastClick(int viewId) {
        long now = System.currentTimeMillis();
        Long last = lastClickTimes.get(viewId);
        if (last != null && now - last < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTimes.put(viewId, now);
        return false;
    }
}
