package com.code.youpos.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.code.youpos.common.base.AppConstants;
import com.code.youpos.core.callback.ResultCallback;

import java.io.File;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about the installed app and the device: version, network, addresses, identifiers; and the
 * app's working folders under AppConstants.baseDir: photos (picDir) and downloads (apkDir).
 */
public class AppUtils {

    /** Reported when no hardware address can be read (Android 6 and later hide it). */
    private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    private AppUtils() {
    }

    /** The installed version name, e.g. "2.3.0"; "" when it cannot be read. */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The Android release, e.g. "14". */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * True when this app may install packages it downloaded: the "install unknown apps" grant
     * from Android 8 on, the "unknown sources" setting before.
     */
    @SuppressWarnings("deprecation")
    public static boolean isUnknownSourceEnabled(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return context.getPackageManager().canRequestPackageInstalls();
            }
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /** "WIFI", "MOBILE", "ETHERNET", "VPN", "OTHER" or "NONE" for the active network. */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    return "NONE";
                }
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        return "WIFI";
                    case ConnectivityManager.TYPE_MOBILE:
                        return "MOBILE";
                    case ConnectivityManager.TYPE_ETHERNET:
                        return "ETHERNET";
                    default:
                        return "OTHER";
                }
            }
            NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
            if (capabilities == null) {
                return "NONE";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "MOBILE";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ETHERNET";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return "VPN";
            }
            return "OTHER";
        } catch (Exception e) {
            return "NONE";
        }
    }

    /** The device's own IPv4 address on its active interface; "" when it has none. */
    public static String getIpAddress(Context context) {
        return findAddress(false);
    }

    /**
     * Looks the device's own address up off the main thread and hands it, as a String, to
     * callback.onSuccess on the main thread: type 0 the IPv4 address, any other type the IPv6
     * one ("" when there is none).
     */
    public static void getIpAddress(final int type, final ResultCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String address = findAddress(type != 0);
            main.post(() -> {
                if (callback != null) {
                    callback.onSuccess(address);
                }
            });
        }, "ip-lookup").start();
    }

    private static String findAddress(boolean ipv6) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                        continue;
                    }
                    if (!ipv6 && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                    if (ipv6 && address instanceof Inet6Address) {
                        String host = address.getHostAddress();
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception ignored) {
            // No readable interface: reported as no address.
        }
        return "";
    }

    /**
     * The IMEI where the system still gives it to apps (before Android 10, with the phone-state
     * permission); "" otherwise.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** The Wi-Fi hardware address where it can be read, otherwise 02:00:00:00:00:00. */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    break;
                }
                StringBuilder text = new StringBuilder();
                for (byte b : mac) {
                    if (text.length() > 0) {
                        text.append(':');
                    }
                    text.append(String.format("%02X", b));
                }
                return text.toString();
            }
        } catch (Exception ignored) {
            // Not readable: the placeholder is reported.
        }
        return UNKNOWN_MAC;
    }

    /**
     * Makes sure the photo and download folders exist; called before a photo is taken or picked
     * and before something is downloaded.
     */
    public static void prepareDir() {
        mkdirs(AppConstants.picDir);
        mkdirs(AppConstants.apkDir);
    }

    /** Deletes everything inside the folder at path and keeps the folder itself. */
    public static void clearDirectory(String path) {
        if (path == null) {
            return;
        }
        File[] children = new File(path).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            delete(child);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    private static void mkdirs(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
    }
}
