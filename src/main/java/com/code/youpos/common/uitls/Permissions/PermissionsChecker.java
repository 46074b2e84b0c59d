package com.code.youpos.common.uitls.Permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime-permission helper shared by the screens: the permission sets they ask for, which of
 * them are still missing, a rationale dialog shown before asking, and the reading of a
 * permission result.
 *
 * handleRequestPermissionsResult returns 2 when everything asked for was granted, 1 when
 * something was denied but may be asked for again (deniedPermissions then holds what to ask
 * for), and 0 when something was denied for good or the request was cancelled; for a denial for
 * good it offers the app's settings page.
 */
public class PermissionsChecker {

    /** Granted and nothing left to ask. */
    public static final int RESULT_GRANTED = 2;
    /** Something was denied, and the user can still be asked again. */
    public static final int RESULT_ASK_AGAIN = 1;
    /** Denied for good (or the request was cancelled). */
    public static final int RESULT_DENIED = 0;

    /**
     * Shared external storage (update packages, advert video, photo files). From Android 11 on
     * these permissions grant nothing, so nothing is asked for there.
     */
    public final String[] storagePermissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
            ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
            : new String[0];

    /** Taking photos and reading them back: the camera plus shared storage where it still applies. */
    public final String[] permissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
            ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
            : new String[]{Manifest.permission.CAMERA};

    /** Scanning a code with the camera. */
    public final String[] scanPermissions = {Manifest.permission.CAMERA};

    /** Calling the service number. */
    public final String[] phonePermissions = {Manifest.permission.CALL_PHONE};

    /** Device location. */
    public final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** The permissions denied in the last result handled, to be asked for again after a 1. */
    public String[] deniedPermissions = new String[0];

    private final Activity activity;

    public PermissionsChecker(Activity activity) {
        this.activity = activity;
    }

    /** True when any of the given permissions is not granted yet. */
    public boolean lacksPermissions(String... permissions) {
        return !findDeniedPermissions(permissions).isEmpty();
    }

    /** The given permissions that are not granted yet, in the order given. */
    public List<String> findDeniedPermissions(String... permissions) {
        List<String> denied = new ArrayList<>();
        if (permissions == null) {
            return denied;
        }
        Context context = activity;
        for (String permission : permissions) {
            if (permission == null) {
                continue;
            }
            if (context == null
                    || ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Explains why permissions are needed before asking for them: callback.onConfirm runs when the
     * user agrees, and it is there that the caller makes the request. Cancelling asks nothing.
     */
    public void requestWithRationale(Activity activity, String message, final PermissionCallback callback) {
        Activity host = activity != null ? activity : this.activity;
        if (host == null || host.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(host)
                .setTitle("权限申请")
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .show();
    }

    /**
     * Reads a permission result: 2 all granted, 1 something denied that may be asked for again
     * (deniedPermissions holds it), 0 denied for good or cancelled. A denial for good offers the
     * app's settings page, the only place the permission can still be given.
     */
    public int handleRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Activity host = activity != null ? activity : this.activity;
        if (permissions == null || grantResults == null || grantResults.length == 0) {
            // An interrupted request comes back empty.
            deniedPermissions = new String[0];
            return RESULT_DENIED;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && permissions[i] != null) {
                denied.add(permissions[i]);
            }
        }
        deniedPermissions = denied.toArray(new String[0]);
        if (denied.isEmpty()) {
            return RESULT_GRANTED;
        }
        if (host != null) {
            for (String permission : denied) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(host, permission)) {
                    return RESULT_ASK_AGAIN;
                }
            }
            showSettingsDialog(host);
        }
        return RESULT_DENIED;
    }

    private void showSettingsDialog(final Activity host) {
        if (host.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(host)
                .setTitle("权限申请")
                .setMessage("所需权限已被拒绝，相关功能无法使用，请到系统设置中开启权限")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", host.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        host.startActivity(intent);
                    } catch (Exception ignored) {
                        // No settings screen to open; the user can still find it by hand.
                    }
                })
                .show();
    }

    /** Called when the user agrees to the rationale dialog. */
    public interface PermissionCallback {
        void onConfirm();
    }
}
