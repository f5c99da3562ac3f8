/*
 * Tests the app info list screen row by row, and the post view fragment. click taps a row, runs
 * the main looper and returns the intent the row started, or null when it started none.
 */
package com.dalvirio.surya.android.scouter.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvirio.surya.android.scouter.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app info screen; the post view. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    private static Intent click(ActivityAppInfo info, int row) {
        ListView list = (ListView) ((android.view.ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void rowsShareMailStoreAndShowPages() {
        ActivityAppInfo info = Robolectric.buildActivity(ActivityAppInfo.class).setup().get();

        Intent share = click(info, 0);
        // Row 0 wraps a text share in a chooser, and the inner intent carries the share message.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Choose an app", share.getStringExtra(Intent.EXTRA_TITLE));
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(info.getString(R.string.msg_share_to_friends), text.getStringExtra(Intent.EXTRA_TEXT));

        Intent mail = click(info, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        // Row 1's mail body is a blank line followed by the app_version and device_name lines, the
        // same labels ErrorReporter writes.
        assertEquals("\napp_version:1.0\ndevice_name:" + Build.MODEL + "\n", mail.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("market://search?q=pub:Example%20Publisher", click(info, 2).getDataString());

        // Row 3 starts no activity. It shows a WebView fragment over the list, and back pops that
        // fragment instead of finishing.
        assertEquals(null, click(info, 3));
        Fragment page = info.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("file:///android_asset/sound.html", shadowOf((WebView) page.getView()).getLastLoadedUrl());
        info.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, info.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertFalse(info.isFinishing());

        ListView list = (ListView) ((android.view.ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        // Row 6's second text line holds the version name. A second back press, with no fragment
        // left, finishes the activity.
        TextView version = (TextView) list.getAdapter().getView(6, null, list).findViewById(android.R.id.text2);
        assertEquals("1.0", version.getText().toString());
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    @Test
    public void postViewShowsSavedImage() throws Exception {
        ActivityAppInfo host = Robolectric.buildActivity(ActivityAppInfo.class).setup().get();
        // An image is copied to the internal file image_file_ so the post view has a saved image
        // to show; a drawable width of 240 shows it was decoded.
        Files.copy(new File("stubs/launchserver/files/ads/ad1.png").toPath(), host.getFileStreamPath("image_file_").toPath());
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, FragmentPostView.newInstance()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = (ImageView) host.findViewById(R.id.imageView);
        assertEquals(240, image.getDrawable().getIntrinsicWidth());
    }
}
