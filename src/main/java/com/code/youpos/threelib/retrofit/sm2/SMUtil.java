package com.code.youpos.threelib.retrofit.sm2;

/**
 * Hex helpers for the SM2/SM4 code: hex text (either case) to bytes.
 */
public class SMUtil {

    /** Decodes hex text, upper or lower case; null gives null. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /** Same decoding as hexStringToBytes. */
    public static byte[] hexToByte(String hex) {
        return hexStringToBytes(hex);
    }
}
