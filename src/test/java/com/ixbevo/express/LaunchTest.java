/*
 * Robolectric tests of the launch path: the first run's tutorial, the version check's status 3 and
 * status 4 dialogs, the offline error, and the server's config replacing the bundled one. setUp
 * gives the server the test resource directory to serve, and some tests point the version-check
 * URL at other files; tearDown puts the saved URL back, because Constants keeps it in static state
 * that Robolectric carries into the next test. Each test launches through AndroidHost, which runs
 * the splash until it moves on or shows a dialog.
 */
package com.ixbevo.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.ixbevo.express.activities.MainActivity;
import com.ixbevo.express.activities.RootActivity;
import com.ixbevo.express.activities.TutorialActivity;
import com.ixbevo.express.model.AppConfig;
import com.ixbevo.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Read once when the class loads, before any test changes the entry.
     */
    private static final String VERSION_URL = Constants.AppVersionCheckURL.get("prd");
    private AndroidHost host;

    @Before
    public void setUp() throws Exception {
        host = new AndroidHost();
        StandInServer.ROOTS.add(new File("src/test/resources/www"));
    }

    @After
    public void tearDown() {
        Constants.AppVersionCheckURL.put("prd", VERSION_URL);
    }

    @Test
    public void firstLaunchRefreshesShowsTheTutorialThenTheRootScreen() {
        Activity front = host.launch();
        assertTrue(front instanceof TutorialActivity);
        // A first launch must start BackgroundService, and it is the first service started.
        assertEquals(BackgroundService.class, host.services.get(0).getClass());
        front.findViewById(R.id.tutorial_close_btn).performClick();
        assertTrue(host.settle() instanceof RootActivity);

        // The next launch goes straight to the root screen.
        host.front().finish();
        host.settle();
        ExpressApp.getInstance().setMemoryState(false);
        assertTrue(host.launch() instanceof RootActivity);
    }

    @Test
    public void statusThreeAsksAndCancelGoesOn() {
        // A version file with status 3; the stored last-run version skips the tutorial path this
        // test is not about.
        Constants.AppVersionCheckURL.put("prd", "http://api.newsapp.example/inc/version-3.json");
        ExpressApp.getInstance().saveLastRunVersion(1);
        Activity front = host.launch();
        assertTrue(front instanceof MainActivity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("請更新 3", shadowOf(dialog).getMessage().toString());
        // Status 3 offers a neutral download button and a negative one that dismisses the dialog.
        assertEquals("下載", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After cancel the splash must move on by itself, landing on the root screen.
        assertTrue(host.waitFor("the splash to move on", () -> !(host.front() instanceof MainActivity)) instanceof RootActivity);
    }

    @Test
    public void statusFourOffersOnlyTheDownload() {
        Constants.AppVersionCheckURL.put("prd", "http://api.newsapp.example/inc/version-4.json");
        Activity front = host.launch();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("請更新 4", shadowOf(dialog).getMessage().toString());
        // Status 4 has no negative button, no services start, and the splash stays in front.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        assertTrue(host.services.isEmpty());
        assertTrue(front instanceof MainActivity);
    }

    @Test
    public void offlineLaunchShowsTheErrorAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the app see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity front = host.launch();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(host.app.getString(R.string.NetworkDisconnect), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The dialog's positive button must finish the splash, and no service may have started.
        assertTrue(front.isFinishing());
        assertTrue(host.services.isEmpty());
    }

    @Test
    public void serverConfigReplacesTheBundledOne() throws Exception {
        // The bundled config has no "ad" key, so serverConfigIn can only turn true once the
        // server's config is in.
        try (java.io.InputStream bundled = host.app.getAssets().open("Config/AppConfig.json")) {
            assertFalse(new String(bundled.readAllBytes(), "UTF-8").contains("\"ad\""));
        }
        host.launch();
        host.waitFor("the server's config", AndroidHost::serverConfigIn);
        assertNotNull(AppConfig.getDefault().getMenu().getDetails().get("ad"));
    }
}
