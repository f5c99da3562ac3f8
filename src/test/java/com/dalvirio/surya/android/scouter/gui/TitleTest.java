/*
 * Drives the title activity under Robolectric's paused main looper, checking its ad pager,
 * buttons, menu, back-press dialog, rate prompt and crash-report offer. Each test builds an
 * activity through start(), then advances the looper by hand so that posted work and dialogs exist
 * before it asserts. settle() completes pager scrolls that no frame loop would otherwise finish.
 * The ad test serves image files from a local launch-info server and stops it in a finally block,
 * so a failed assertion does not leave the server running. Some tests depend on state carried
 * between activity instances, such as a launch count or a stored crash, so the order of their
 * start() calls matters.
 */
package com.dalvirio.surya.android.scouter.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvirio.surya.android.Wait;
import com.dalvirio.surya.android.scouter.Pref;
import com.dalvirio.surya.android.scouter.R;
import com.dalvirio.surya.android.scouter.Scouter;
import com.dalvirio.surya.android.scouter.adpager.AdPager;
import com.dalvirio.surya.android.scouter.util.SoundManager;
import com.dalvirio.surya.android.util.cache.LoadingImageView;

import java.io.File;
import java.time.Duration;

import launchserver.LaunchInfoServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

/** The title screen and its house-ad pager. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {

    /**
     * setup() takes the activity through creation, resume and visibility, so its layout is
     * inflated before any findViewById call.
     */
    private static ActivityTitle start() {
        return Robolectric.buildActivity(ActivityTitle.class).setup().get();
    }

    /**
     * Idling for a second lets a pending smooth scroll's timed work run. computeScroll() then
     * moves the pager to its target, and the last idle runs callbacks posted by the finished
     * scroll.
     */
    private static void settle(ViewPager pager) {
        // A device draws frames; here the pager's scroll is finished by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adPagesLoadImagesAdvanceAndOpenLinks() throws Exception {
        // Port 0 lets the server take any free port, so start() must run before getPort() is read
        // to build the ad URLs.
        LaunchInfoServer server = new LaunchInfoServer(new File("stubs/launchserver/files"), 0);
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getPort() + "/ads/";
            // The list is set before the activity is built, so the pager adapter sees three ads
            // when it is created.
            AdPager.setAdList(RuntimeEnvironment.getApplication(), new JSONArray("["
                    + "{\"image_url\":\"" + base + "ad1.png\",\"link_url\":\"market://details?id=ad1\"},"
                    + "{\"image_url\":\"" + base + "ad2.png\",\"link_url\":\"market://details?id=ad2\"},"
                    + "{\"image_url\":\"" + base + "ad3.png\",\"link_url\":\"market://details?id=ad3\"}]"));
            ActivityTitle title = start();
            ViewPager pager = (ViewPager) title.findViewById(R.id.viewPager);
            assertEquals(3, pager.getAdapter().getCount());
            LoadingImageView page = (LoadingImageView) pager.getChildAt(0);
            // The image arrives over HTTP, so the test waits until the first page's first child is
            // an ImageView before inspecting it.
            Wait.until(() -> page.getChildAt(0) instanceof ImageView);
            // The intrinsic width comes from the decoded drawable, so this confirms that the
            // downloaded image reached the view.
            assertEquals(240, ((ImageView) page.getChildAt(0)).getDrawable().getIntrinsicWidth());
            // A sorted set makes the link check independent of the order in which the pager holds
            // its child views.
            java.util.Set<String> links = new java.util.TreeSet<>();
            for (int i = 0; i < pager.getChildCount(); i++) {
                pager.getChildAt(i).performClick();
                links.add(shadowOf(title).getNextStartedActivity().getDataString());
            }
            assertEquals("[market://details?id=ad1, market://details?id=ad2, market://details?id=ad3]", links.toString());

            // Each 4000 ms step expects one advance: 0 to 1, then 1 to 2, then 2 wraps to 0.
            // settle() finishes each scroll so the next step starts from a resting pager.
            for (int expected : new int[] {1, 2, 0}) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
                assertEquals(expected, pager.getCurrentItem());
                settle(pager);
            }
            // a drag pauses the auto-advance
            pager.beginFakeDrag();
            // Twice the advance interval passes during a fake drag and the item stays 0, so the
            // timer must not advance while a drag is in progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
            assertEquals(0, pager.getCurrentItem());

        } finally {
            server.stop();
        }
    }

    @Test
    public void controlsStartCameraSaveSoundAndMaxScore() throws Exception {
        ActivityTitle title = start();
        title.findViewById(R.id.button_start).performClick();
        assertEquals(ActivityCameraCv.class.getName(),
                shadowOf(title).getNextStartedActivity().getComponent().getClassName());

        // The toggle starts checked. One click turns sound off, and SoundManager then reports it
        // disabled for this context.
        ToggleButton sound = (ToggleButton) title.findViewById(R.id.button_sound);
        assertTrue(sound.isChecked());
        sound.performClick();
        assertFalse(SoundManager.isEnabledSound(title));
        SoundManager manager = SoundManager.getInstance(title);
        // sSoundPool is a private static field, read by reflection so that its Robolectric shadow
        // can report which sound resources were played.
        java.lang.reflect.Field field = SoundManager.class.getDeclaredField("sSoundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((android.media.SoundPool) field.get(null));
        // Clearing the record first means only the play() call below can affect the check that
        // follows.
        pool.clearPlayed();
        manager.play(title, SoundManager.Sound.Beep);
        assertFalse(pool.wasResourcePlayed(R.raw.se_maoudamashii_retro02));

        TextView max = (TextView) title.findViewById(R.id.button_maxscore);
        // Clicking the label opens a list dialog. Picking index 3 stores that index and rewrites
        // the label as two lines.
        assertEquals("MAX 5", max.getText().toString());
        max.performClick();
        // The dialog appears through posted work, so the looper is idled before the dialog is
        // fetched, and again after the click so the stored index and the new label are applied.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, Pref.getMaxScoreIndex(title));
        assertEquals("Max power level\n530000", max.getText().toString());

        shadowOf(title).clickMenuItem(R.id.action_appinfo);
        assertEquals(ActivityAppInfo.class.getName(),
                shadowOf(title).getNextStartedActivity().getComponent().getClassName());
        // The tracker's first recorded hit carries the screen name under the "&cd" key.
        assertEquals("Title Screen", Scouter.getGaTracker().getSentHits().get(0).get("&cd"));
    }

    @Test
    public void backAtRootShowsExitAdAndLeaves() {
        ActivityTitle title = start();
        // Back at the root does not finish the activity at once. It shows a dialog, and only that
        // dialog's positive button, once the looper runs the click, finishes the activity.
        title.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(title.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(title.isFinishing());
    }

    @Test
    public void rateDialogShowsOnTenthLaunch() {
        // The first nine launches show no dialog and the tenth shows the rate prompt, so the
        // launch count carries over between activity instances.
        for (int i = 0; i < 9; i++) {
            start();
            assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        }
        start();
        assertEquals("Rate this app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void savedCrashIsOfferedByMailOnce() throws Exception {
        // The crash below reaches the default uncaught-exception handler. That handler is cleared
        // here and again at the end so that no handler outlives this test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        start();
        // Throwing on a separate thread sends the exception to the uncaught handler without
        // failing the test thread. join() makes sure it has been handled before the next launch.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crash.start();
        crash.join();

        // The next launch finds the saved crash and offers it in a report dialog.
        ActivityTitle title = start();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error report", shadowOf(report).getTitle().toString());
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent wraps the mail intent in EXTRA_INTENT, and the mail's text carries
        // the exception's class and message.
        android.content.Intent mail = shadowOf(title).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertTrue(mail.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));

        // After dismissal, another launch leaves the same dialog as the latest one, so the report
        // is offered only once.
        report.dismiss();
        start();
        assertEquals(report, ShadowAlertDialog.getLatestAlertDialog());
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
