package com.code.youpos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.code.youpos.util.AppConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.AppServer;

/**
 * The host's part for the tests and the start example: runs the server stand-in at the address
 * the app's settings name, gives the device a location, and runs the main looper while the app
 * waits for the server.
 */
public final class AppHost {

    public static AppServer server;

    private AppHost() {
    }

    /** Starts the server stand-in and clears what the previous test left in static fields. */
    public static AppServer start() throws Exception {
        AppConfig.clientKey = "";
        AppConfig.userBaseInfo = null;
        AppConfig.isLoggedIn = false;
        AppConfig.merchantInformation = null;
        server = new AppServer();
        server.start(Uri.parse(AppConfig.getBaseUrl()).getPort());
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Grants the location permission and puts the device at the given place. */
    public static void locate(double longitude, double latitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper until the condition holds; false after 20 seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** A showing alert whose message contains the text (another dialog may have opened after it), else null. */
    public static AlertDialog alertWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
                if (message != null && message.toString().contains(text)) {
                    return (AlertDialog) dialog;
                }
            }
        }
        return null;
    }

    /**
     * A photo for the camera's part: a PNG file whose picture is a QR code of the text (the
     * fields, as a JSON object, that the server stand-in's OCR reads from it).
     */
    public static File picture(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 4));
        int scale = 8;
        BufferedImage image = new BufferedImage(code.getWidth() * scale, code.getHeight() * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, code.get(x / scale, y / scale) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Saves the screen, with the dialog on top when one shows, as a PNG. */
    public static void savePicture(Activity activity, Dialog dialog, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
