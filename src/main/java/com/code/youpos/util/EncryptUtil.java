package com.code.youpos.util;

import android.util.Base64;

import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.core.data.prefs.PreferencesHelper;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values the app keeps in its preferences (the saved mobile number and password).
 * AES with a random key made once per install and kept in the preferences. The cipher is
 * deterministic: the same text always gives the same result, because an encrypted mobile number
 * also serves as a preference key. Empty text stays empty both ways.
 */
public class EncryptUtil {

    private static final String KEY_NAME = "encrypt_key";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec key;

    private EncryptUtil() {
    }

    public static String encrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key());
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encryption failed", e);
        }
    }

    /** The text that encrypt produced; "" for empty input or text this install did not encrypt. */
    public static String decrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key());
            byte[] plain = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static synchronized SecretKeySpec key() {
        if (key == null) {
            PreferencesHelper storage = ChanJetApplication.storage != null ? ChanJetApplication.storage : ChanJetApplication.getStorage();
            String saved = storage.getString(KEY_NAME, "");
            byte[] bytes = null;
            if (saved != null && !saved.isEmpty()) {
                try {
                    bytes = Base64.decode(saved, Base64.NO_WRAP);
                } catch (IllegalArgumentException ignored) {
                    bytes = null;
                }
            }
            if (bytes == null || bytes.length != 16) {
                bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                storage.putString(KEY_NAME, Base64.encodeToString(bytes, Base64.NO_WRAP));
            }
            key = new SecretKeySpec(bytes, "AES");
        }
        return key;
    }
}
