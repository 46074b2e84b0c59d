package com.code.youpos.util;

import android.annotation.SuppressLint;
import android.provider.Settings;
import android.text.TextUtils;

import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.core.data.prefs.PreferencesHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/** String helpers: emptiness, the device number, amounts, dates and masking. */
public class StringUtils {

    private static final String DEVICE_NO_KEY = "device_no";
    /** The ANDROID_ID some old devices share; it identifies nothing. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private static final SecureRandom random = new SecureRandom();

    private StringUtils() {
    }

    /**
     * True for null, "" and the text "null": String.valueOf(null) gives "null", and callers such
     * as NetWorks.Map2ToJsonBody test a missing map value that way.
     */
    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value);
    }

    /**
     * A stable number for this device: its ANDROID_ID when it has a usable one, otherwise a UUID
     * made once and kept in the app's storage.
     */
    @SuppressLint("HardwareIds")
    public static synchronized String getDeviceNo() {
        ChanJetApplication app = ChanJetApplication.getInstance();
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
            // No ANDROID_ID: the stored UUID is used.
        }
        if (!isEmpty(androidId) && !SHARED_ANDROID_ID.equals(androidId)) {
            return androidId;
        }
        PreferencesHelper storage = ChanJetApplication.storage != null ? ChanJetApplication.storage : ChanJetApplication.getStorage();
        String saved = storage.getString(DEVICE_NO_KEY, "");
        if (isEmpty(saved)) {
            saved = UUID.randomUUID().toString().replace("-", "");
            storage.putString(DEVICE_NO_KEY, saved);
        }
        return saved;
    }

    /** An amount in yuan with two decimals, e.g. "12.5" gives "12.50"; empty or invalid gives "0.00". */
    public static String formatAmount(String amount) {
        if (isEmpty(amount)) {
            return "0.00";
        }
        try {
            return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return "0.00";
        }
    }

    /**
     * Reformats a time from the server in the given pattern. Accepted: epoch milliseconds
     * (13 digits), "yyyyMMddHHmmss", "yyyyMMdd", "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd". Anything
     * else is returned as it is, and null gives "".
     */
    public static String formatTime(String time, String pattern) {
        if (isEmpty(time)) {
            return "";
        }
        String value = time.trim();
        Date date = null;
        if (value.matches("\\d{13}")) {
            date = new Date(Long.parseLong(value));
        } else {
            String[] inputs = {"yyyyMMddHHmmss", "yyyyMMdd", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
            for (String input : inputs) {
                date = parseExactly(value, input);
                if (date != null) {
                    break;
                }
            }
        }
        return date == null ? value : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parseExactly(String value, String pattern) {
        if (value.length() != pattern.replace("'", "").length()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The current time in the given pattern. */
    public static String getDataTime(String pattern) {
        return getDataTime(System.currentTimeMillis(), pattern);
    }

    /** The given epoch milliseconds in the given pattern. */
    public static String getDataTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** A fresh six-digit trace number for a payment request, e.g. "048213". */
    public static String getTraceNo() {
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    /**
     * Hides the middle of an account (a mobile number): the first three and last four characters
     * stay, e.g. "13812345678" gives "138****5678". Seven characters or fewer are returned as they
     * are.
     */
    public static String maskAccount(String account) {
        if (isEmpty(account)) {
            return "";
        }
        if (account.length() <= 7) {
            return account;
        }
        StringBuilder masked = new StringBuilder(account.substring(0, 3));
        for (int i = 3; i < account.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(account.substring(account.length() - 4)).toString();
    }

    /** Hides all but the last character of a name, e.g. "张三丰" gives "**丰". */
    public static String maskName(String name) {
        if (isEmpty(name)) {
            return "";
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < name.length() - 1; i++) {
            masked.append('*');
        }
        return masked.append(name.charAt(name.length() - 1)).toString();
    }
}
