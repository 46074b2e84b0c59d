/*
 * Starts WelcomeActivity under Robolectric against the AppServer that AppHost starts before each
 * test and stops after it, so every run sees a fresh server. The test accepts the privacy dialog
 * and waits for the licence-refusal alert. It then checks what the start chain left behind: the
 * stored consent flag, the stored client key, the three server calls, and a longitude in the first
 * environment report.
 */
package com.code.youpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.code.youpos.common.base.ChanJetApplication;
import com.code.youpos.ui.activity.WelcomeActivity;
import com.code.youpos.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.server.AppServer;

/** The start runs its chain against the server stand-in and ends at the licence refusal. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void startEndsAtLicenceRefusal() throws Exception {
        // The location is set before the activity is built, so the environment report checked at
        // the end can carry a longitude.
        AppHost.locate(121.47, 31.23);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(AppHost.waitFor(() -> AppHost.alertWith("隐私") != null));
        AppHost.alertWith("隐私").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppHost.waitFor(() -> AppHost.alertWith("APP证书问题") != null));
        assertTrue(ChanJetApplication.storage.getBoolean("yinsi_status", false));
        assertEquals(AppConfig.clientKey, ChanJetApplication.storage.getString("client_value", ""));
        assertEquals(64, AppConfig.clientKey.length());
        // containsAll ignores order and repeats, so each named call only has to appear once.
        assertTrue(server.calls().containsAll(Arrays.asList("getClientPrivateKey", "appEnvironmentalDetection", "appTestLicense")));
        assertNotNull(server.environmentReports().get(0).get("longitude"));
    }
}
