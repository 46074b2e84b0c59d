package com.code.youpos.util;

import android.net.Uri;

import com.code.ldposyou.R;
import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.common.bean.MerchantInformation;
import com.code.youpos.common.bean.UserBaseInfo;

import java.security.SecureRandom;

/**
 * Process-wide session state. The server address and the server's SM2 public key come from the
 * settings in res/values/config.xml.
 */
public class AppConfig {

    public static final String successCode = "00";

    /** The client's SM2 private key (hex), stored as "client_value". */
    public static String clientKey = "";

    public static boolean isLoggedIn;

    public static UserBaseInfo userBaseInfo;

    public static MerchantInformation merchantInformation;

    public static String merchId;

    /** A mobile number handed from registration to the login screen. */
    public static String savedAccount;

    private static String masterKey;

    public static String getBaseUrl() {
        return ChanJetApplication.getInstance().getString(R.string.base_url);
    }

    public static String getJfBaseUrl() {
        return getBaseUrl() + "/";
    }

    public static String getHost() {
        return Uri.parse(getBaseUrl()).getHost();
    }

    /** The server's SM2 public key (hex, uncompressed point). */
    public static String getPublicKey() {
        return ChanJetApplication.getInstance().getString(R.string.server_public_key);
    }

    /**
     * The SM4 key (32 hex digits) that protects the client key in transit; made once per process.
     */
    public static synchronized String getMasterKey() {
        if (masterKey == null) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            StringBuilder hex = new StringBuilder();
            for (byte b : key) {
                hex.append(String.format("%02x", b));
            }
            masterKey = hex.toString();
        }
        return masterKey;
    }
}
