/*
 * Robolectric tests of the splash screen against a local HTTP server. serve writes launch-info
 * text, copies three ad images beside it and points the app at the server through the
 * scouter.launch_server system property. launch then runs the splash until it finishes or shows
 * the update dialog. The tests cover a normal start, a required version above the installed one,
 * and an unreachable server or unreadable JSON.
 */
package com.dalvirio.surya.android.scouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.dalvirio.surya.android.Wait;
import com.dalvirio.surya.android.scouter.adpager.AdPager;
import com.dalvirio.surya.android.scouter.gui.ActivitySplash;
import com.dalvirio.surya.android.scouter.gui.ActivityTitle;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import launchserver.LaunchInfoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash reads the launch info from the server and moves on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private LaunchInfoServer mServer;

    /** Serves the given launch-info text from a stub server and points the app at it. */
    static LaunchInfoServer serve(String launchInfo) throws Exception {
        File root = Files.createTempDirectory("launch").toFile();
        // The launch info and the ads folder are laid out under a fresh temporary root, which the
        // server then serves.
        File info = new File(root, "application/scouter/scouter_launch_info3.txt");
        info.getParentFile().mkdirs();
        Files.write(info.toPath(), launchInfo.getBytes());
        File ads = new File(root, "ads");
        ads.mkdirs();
        for (String name : new String[] {"ad1.png", "ad2.png", "ad3.png"}) {
            Files.copy(new File("stubs/launchserver/files/ads/" + name).toPath(), new File(ads, name).toPath());
        }
        // Port 0 lets the server pick a free port, which is read back with getPort.
        LaunchInfoServer server = new LaunchInfoServer(root, 0);
        server.start();
        System.setProperty("scouter.launch_server", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    static String launchInfo(int requiredVersion, String base) {
        StringBuilder ads = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            ads.append(i > 1 ? "," : "").append("{\"image_url\":\"").append(base).append("/ads/ad").append(i)
                    .append(".png\",\"link_url\":\"market://details?id=ad").append(i).append("\"}");
        }
        return "{\"app_required_ver\":" + requiredVersion + ",\"ads\":[" + ads + "]}";
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    private ActivitySplash launch() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The splash either finishes on its own or stays open behind the update dialog, so either
        // one ends the wait.
        Wait.until(() -> splash.isFinishing() || updateDialog(splash) != null);
        return splash;
    }

    private static AlertDialog updateDialog(ActivitySplash splash) {
        // The dialog is found through the DialogFragment tagged "AlertDialogUtil"; the result is
        // null while none is shown.
        DialogFragment fr = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("AlertDialogUtil");
        return fr == null ? null : (AlertDialog) fr.getDialog();
    }

    @Test
    public void servedLaunchInfoLeadsToTitleScreenAndSavesAds() throws Exception {
        mServer = serve(launchInfo(1, "http://127.0.0.1:1"));
        ActivitySplash splash = launch();

        assertTrue(splash.getApplication() instanceof Scouter);
        assertEquals(" Scouter ", ((TextView) splash.findViewById(R.id.textView_title)).getText().toString());
        assertEquals(" Ver. 1.0 ", ((TextView) splash.findViewById(R.id.textView_version)).getText().toString());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityTitle.class.getName(), next.getComponent().getClassName());
        // The saved required version and the three saved ads show that the launch info was stored,
        // not only read.
        assertEquals(1, Pref.getAppRequiredVersion(splash));
        assertEquals(3, AdPager.getAdList(splash).size());
    }

    @Test
    public void requiredVersionAboveInstalledShowsUpdateDialog() throws Exception {
        mServer = serve(launchInfo(2, "http://127.0.0.1:1"));
        ActivitySplash splash = launch();
        // The positive button must open this app's store page and close the splash. A second
        // splash then checks the negative button, which opens nothing and also closes it.
        updateDialog(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=com.dalvirio.surya.android.scouter", store.getDataString());
        assertTrue(splash.isFinishing());

        ActivitySplash second = launch();
        updateDialog(second).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(second.isFinishing());
    }

    @Test
    public void serverDownOrBadJsonStillReachesTitleScreen() throws Exception {
        // Binding port 0 and then closing the socket leaves a port with no listener, so the splash
        // meets a refused connection.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("scouter.launch_server", "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        ActivitySplash down = launch();
        assertEquals(ActivityTitle.class.getName(),
                shadowOf(down).getNextStartedActivity().getComponent().getClassName());

        mServer = serve("not json");
        ActivitySplash bad = launch();
        assertEquals(ActivityTitle.class.getName(),
                shadowOf(bad).getNextStartedActivity().getComponent().getClassName());
        // Unparseable text leaves the required version at its default of 0.
        assertEquals(0, Pref.getAppRequiredVersion(bad));
    }
}
