package com.code.youpos.threelib.retrofit.rsa;

import android.util.Base64;

/**
 * Base64 for keys, signatures and photo uploads (single line, no wrapping).
 */
public class RSABase64 {

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /** Encodes without line breaks; null gives "". */
    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
