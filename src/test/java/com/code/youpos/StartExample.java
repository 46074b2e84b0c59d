package com.code.youpos;

import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.code.youpos.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would: the server stand-in runs on this machine, the device has a
 * location, the user agrees to the privacy policy, and the start runs until the licence check's
 * answer shows. The screen is saved to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void start() throws Exception {
        AppHost.start();
        AppHost.locate(121.47, 31.23);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppHost.waitFor(() -> AppHost.alertWith("") != null);
        AppHost.alertWith("").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> AppHost.alertWith("APP证书问题") != null);
        AlertDialog answer = AppHost.alertWith("APP证书问题");
        assertNotNull("the licence check did not answer", answer);
        AppHost.savePicture(welcome, answer, "target/start.png");
    }
}
