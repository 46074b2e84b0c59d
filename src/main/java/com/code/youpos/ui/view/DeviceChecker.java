package com.code.youpos.ui.view;

import android.os.Build;

/** Tells whether this device can run the real-name (face) check. */
public class DeviceChecker {

    private DeviceChecker() {
    }

    /**
     * The face SDK ships ARM libraries only, so a device none of whose ABIs is an ARM one cannot
     * run the check.
     */
    public static boolean isUnsupportedDevice() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis == null) {
            return false;
        }
        for (String abi : abis) {
            if (abi != null && abi.startsWith("arm")) {
                return false;
            }
        }
        return true;
    }
}
