/*
 * Encrypts and decrypts text with SM4-CBC using the key and IV held in the public fields, which
 * must be set before either call. Both directions go through process, which builds a new cipher
 * each time, so an instance keeps no cipher state between calls.
 */
package com.code.youpos.threelib.retrofit.sm4;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;

/**
 * SM4 in CBC mode with PKCS7 padding. With hexString set, secretKey and iv are hex text
 * (16 bytes each); otherwise their UTF-8 bytes are used.
 */
public class SM4Utils {

    public String secretKey = "";
    public boolean hexString = false;
    public String iv = "";

    public SM4Utils() {
    }

    /** Encrypts the UTF-8 text; returns the ciphertext as lower-case hex. */
    public String encryptData_CBC(String plainText) {
        return Hex.toHexString(process(true, plainText.getBytes(StandardCharsets.UTF_8)));
    }

    /** Decrypts hex ciphertext back to text. */
    public String decryptData_CBC(String hexCipher) {
        return new String(process(false, Hex.decode(hexCipher)), StandardCharsets.UTF_8);
    }

    private byte[] process(boolean encrypt, byte[] input) {
        // SM4 takes only a 16-byte key, and CBC takes only a 16-byte IV; any other length makes
        // init throw. A 32-digit hex key gives 16 bytes with hexString set, but read as UTF-8 the
        // same text is 32 bytes and is rejected.
        byte[] key = hexString ? Hex.decode(secretKey) : secretKey.getBytes(StandardCharsets.UTF_8);
        byte[] ivBytes = hexString ? Hex.decode(iv) : iv.getBytes(StandardCharsets.UTF_8);
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), ivBytes));
        // getOutputSize allows room for a whole padding block, so out can be longer than the real
        // result, and len tracks the bytes actually written; for example, 20 bytes of plaintext
        // encrypt to 32.
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        int len = cipher.processBytes(input, 0, input.length, out, 0);
        try {
            len += cipher.doFinal(out, len);
        } catch (InvalidCipherTextException e) {
            // On decryption this is raised when the padding found after decrypting is not valid
            // PKCS7.
            throw new IllegalArgumentException("SM4 " + (encrypt ? "encryption" : "decryption") + " failed", e);
        }
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }
}
