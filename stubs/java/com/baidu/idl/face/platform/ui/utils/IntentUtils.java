// Stand-in for the face SDK's IntentUtils (the SDK, a device capability, is not served): hands
// the captured face photo, as Base64 text, from the capture screen (FaceLivenessExpActivity) to
// the screen that started it.
package com.baidu.idl.face.platform.ui.utils;

public class IntentUtils {

    private static final IntentUtils INSTANCE = new IntentUtils();

    private String mBitmap;

    private IntentUtils() {
    }

    public static IntentUtils getInstance() {
        return INSTANCE;
    }

    /** The last captured photo as Base64 (no line breaks), or null. */
    public String getmBitmap() {
        return mBitmap;
    }

    public void setmBitmap(String base64) {
        this.mBitmap = base64;
    }

    public void release() {
        mBitmap = null;
    }
}
