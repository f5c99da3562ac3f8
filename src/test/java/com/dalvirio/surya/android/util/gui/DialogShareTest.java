/*
 * Shows DialogShare through the support fragment manager and inspects its grid of share targets.
 * With nothing installed only mail is listed; after the shadow package manager gains the Twitter
 * package, that target appears as well. Clicking it must send the image and text to that package
 * and close the dialog.
 */
package com.dalvirio.surya.android.util.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.dalvirio.surya.android.androidutil.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share dialog lists the installed targets and mail. */
@RunWith(RobolectricTestRunner.class)
public class DialogShareTest {

    /**
     * Showing a DialogFragment commits a transaction; idling the main looper runs it, so getDialog
     * is non-null before the grid is looked up.
     */
    private static GridView show(FragmentActivity activity, DialogShare dialog) {
        dialog.show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) dialog.getDialog().findViewById(R.id.gridView);
    }

    @Test
    public void installedTargetAndMailAreListedAndSendTheImage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GridView onlyMail = show(activity, DialogShare.newInstance("/tmp/photo.jpg", "my power"));
        assertEquals(1, onlyMail.getAdapter().getCount());
        // The adapter items are drawable resource ids, and mail's icon is the only one.
        assertEquals(R.drawable.ic_share_mail, onlyMail.getAdapter().getItem(0));

        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        DialogShare dialog = DialogShare.newInstance("/tmp/photo.jpg", "my power");
        // A fresh dialog is shown after the install, and it lists Twitter plus mail.
        GridView grid = show(activity, dialog);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 0 is the installed target, so mail comes after it.
        grid.performItemClick(null, 0, 0);
        // Lets the work queued by the click, including the dismissal, run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", sent.getPackage());
        // The image path arrives as a file URI in EXTRA_STREAM and the text in EXTRA_TEXT.
        assertEquals(Uri.fromFile(new File("/tmp/photo.jpg")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("my power", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The dialog has been removed once the share was sent.
        assertFalse(dialog.isAdded());
    }
}
