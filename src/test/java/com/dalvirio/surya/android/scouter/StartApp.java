/*
 * Runs the app by hand and asserts nothing. It serves the files under stubs/launchserver/files on
 * fixed port 18080, starts the splash, waits for it to finish, opens the title screen from the
 * intent the splash started, and prints the text views and ad pages. The server is stopped in
 * finally even when a step fails.
 */
package com.dalvirio.surya.android.scouter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvirio.surya.android.Wait;
import com.dalvirio.surya.android.scouter.gui.ActivitySplash;
import com.dalvirio.surya.android.scouter.gui.ActivityTitle;
import com.dalvirio.surya.android.util.cache.LoadingImageView;

import java.io.File;

import launchserver.LaunchInfoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the launch-info server (stubs/) on 127.0.0.1:18080, then the
 * app from its launcher activity under Robolectric, follows it to the title screen and prints what
 * the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        LaunchInfoServer server = new LaunchInfoServer(new File("stubs/launchserver/files"), 18080);
        server.start();
        System.setProperty("scouter.launch_server", "http://127.0.0.1:18080");
        try {
            ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
            System.out.println("== Splash");
            print(splash.findViewById(R.id.textView_title), splash.findViewById(R.id.textView_subTitle),
                    splash.findViewById(R.id.textView_version));
            Wait.until(splash::isFinishing);

            Intent next = shadowOf(splash).getNextStartedActivity();
            // The title activity is built from the splash's own intent, so any extras it carries
            // reach the title screen.
            ActivityTitle title = Robolectric.buildActivity(ActivityTitle.class, next).setup().get();
            System.out.println("== Title screen (" + next.getComponent().getShortClassName() + ")");
            print(title.findViewById(R.id.textView_appName), title.findViewById(R.id.button_start),
                    title.findViewById(R.id.button_sound), title.findViewById(R.id.button_maxscore));
            ViewPager pager = (ViewPager) title.findViewById(R.id.viewPager);
            int count = pager.getAdapter().getCount();
            System.out.println("ad pages: " + count);
            // getChildCount counts only the pages the ViewPager has created so far, which can be
            // fewer than the adapter's count.
            for (int i = 0; i < pager.getChildCount(); i++) {
                final LoadingImageView page = (LoadingImageView) pager.getChildAt(i);
                // Wait runs the looper until the page's first child becomes an ImageView, the sign
                // used here that its image has loaded.
                Wait.until(() -> page.getChildAt(0) instanceof ImageView);
                ImageView image = (ImageView) page.getChildAt(0);
                System.out.println("ad page " + page.getTag(R.id.object_key_url) + ": image "
                        + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight()
                        + " loaded");
            }
        } finally {
            server.stop();
        }
    }

    private static void print(Object... views) {
        for (Object view : views) {
            TextView text = (TextView) view;
            // Each text is printed after the view's resource entry name, with multi-line text on
            // one line and " / " between its lines.
            System.out.println(text.getResources().getResourceEntryName(text.getId()) + ": "
                    + text.getText().toString().replace("\n", " / "));
        }
    }
}
