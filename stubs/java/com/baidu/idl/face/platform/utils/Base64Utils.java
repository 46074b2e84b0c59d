// Stand-in for the face SDK's Base64Utils (the SDK, a device capability, is not served): the
// platform's Base64 decoder with the same flags.
package com.baidu.idl.face.platform.utils;

import android.util.Base64;

public class Base64Utils {

    private Base64Utils() {
    }

    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
