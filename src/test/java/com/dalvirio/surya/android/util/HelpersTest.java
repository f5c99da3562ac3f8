/*
 * Checks small static helpers on Robolectric's configured device. They cover dip conversion and
 * screen width, orientation, an input length cap, the keep-screen-on flag, reading a bitmap back,
 * gallery scanning, setting a font by view id, tag-switchable logging and a random range.
 */
package com.dalvirio.surya.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvirio.surya.android.scouter.util.AppUtil;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** ViewUtil, DisplayUtils, AppUtil.setFont, Logger, RandomUtil. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-land-xxhdpi")
    public void viewAndDisplayHelpers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // xxhdpi gives a density factor of 3, so 10 dip becomes 30 px. In landscape the width is
        // 640 dp, and 640 × 3 gives 1920 px.
        assertEquals(30, DisplayUtils.convertDipToPixel(activity, 10));
        assertEquals(1920, DisplayUtils.getWidth(activity));
        assertFalse(ViewUtil.isPortrait(activity));

        EditText edit = new EditText(activity);
        ViewUtil.setMaxLength(edit, 3);
        edit.setText("abcdef");
        assertEquals("abc", edit.getText().toString());
        ViewUtil.setBackLightAlwaysOn(activity, true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        ImageView image = new ImageView(activity);
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        image.setImageBitmap(bitmap);
        assertSame(bitmap, ViewUtil.getBitmapFromImageView(image));

        // Given the application context, the path is handed to the media scanner. Given the
        // activity, the call is expected to throw IllegalArgumentException.
        ViewUtil.addImageToGallery(activity.getApplicationContext(), "/sdcard/scouter.jpg");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/scouter.jpg"));
        try {
            ViewUtil.addImageToGallery(activity, "/sdcard/scouter.jpg");
            assertTrue(false);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void fontLoggerAndRandom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        TextView text = new TextView(activity);
        text.setId(7);
        root.addView(text);
        // The font is applied to the view with id 7 inside root, so the TextView's typeface is no
        // longer the default.
        AppUtil.setFont(activity, root, "boston.ttf", 7);
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());

        // Before init, nothing is logged under "scouter". After init with that tag and true, a
        // message is logged and prefixed with the caller's file and line in parentheses. The later
        // init leaves exactly one entry under the tag.
        Logger.d("hidden");
        Logger.init("scouter", true);
        Logger.d("shown");
        Logger.init("logger", false);
        assertEquals(1, ShadowLog.getLogsForTag("scouter").size());
        assertTrue(ShadowLog.getLogsForTag("scouter").get(0).msg.matches("\\(HelpersTest.java:\\d+\\) : shown"));

        Set<Integer> drawn = new TreeSet<>();
        // All 300 draws from nextInt(1, 3) land in 1 to 3 and cover every value, so both bounds
        // are inclusive.
        for (int i = 0; i < 300; i++) {
            drawn.add(RandomUtil.nextInt(1, 3));
        }
        assertEquals("[1, 2, 3]", drawn.toString());
    }
}
