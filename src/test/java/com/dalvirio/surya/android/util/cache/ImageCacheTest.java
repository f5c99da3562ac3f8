/*
 * Exercises the image caches at three levels: ImageStore keeps bitmaps per URL, BitmapCache keeps
 * them in memory, and LoadingImageView looks in memory, then in the store, then fetches over the
 * network. A local HTTP server serves the image files, and stopping it partway through shows that
 * later loads come from the caches. ImageStore is a process-wide singleton, so setUp resets it
 * before each test. The last test holds back AsyncTask work so that a stale store result arrives
 * after the view has moved to a new URL.
 */
package com.dalvirio.surya.android.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalvirio.surya.android.Wait;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import launchserver.LaunchInfoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** ImageStore, BitmapCache and LoadingImageView (memory, store, network). */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        // The store is a process-wide singleton; each test has a new app and files folder.
        Field store = ImageStore.class.getDeclaredField("sImageStore");
        // setAccessible lets the non-public static field be written; with it set to null, the next
        // getInstance builds a store for this test's activity.
        store.setAccessible(true);
        store.set(null, null);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void storeAndMemoryCacheKeepBitmapsByUrl() {
        ImageStore store = ImageStore.getInstance(mActivity);
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        store.putImage("http://a/1.png", red, Bitmap.CompressFormat.PNG);
        store.putImage("http://a/2.png", red, Bitmap.CompressFormat.PNG);
        assertEquals(4, store.getImageBitmap("http://a/1.png").getWidth());
        // deleteImage returns true only when something was removed, so the second delete of the
        // same URL gives false.
        assertTrue(store.deleteImage("http://a/1.png"));
        assertNull(store.getImageBitmap("http://a/1.png"));
        assertFalse(store.deleteImage("http://a/1.png"));
        // clearCache drops 2.png as well, and getImageDrawable then returns null.
        store.clearCache();
        assertNull(store.getImageDrawable("http://a/2.png"));

        BitmapCache memory = BitmapCache.getInstance();
        memory.putBitmap("http://a/3.png", red);
        // assertSame: the memory cache hands back the very object stored, not a copy.
        assertSame(red, memory.getBitmap("http://a/3.png"));
        memory.removeBitmap("http://a/3.png");
        assertNull(memory.getBitmap("http://a/3.png"));
    }

    private static ImageView shown(LoadingImageView view) {
        // Loads finish asynchronously, so this waits until the view's first child has become an
        // ImageView; before that the child is something else, such as the ProgressBar seen in the
        // last test.
        Wait.until(() -> view.getChildAt(0) instanceof ImageView);
        return (ImageView) view.getChildAt(0);
    }

    @Test
    public void loadingViewUsesMemoryThenStoreThenNetwork() throws Exception {
        // Port 0 lets the system pick a free port, read back with getPort.
        LaunchInfoServer server = new LaunchInfoServer(new File("stubs/launchserver/files"), 0);
        server.start();
        try {
            RequestQueue queue = Volley.newRequestQueue(mActivity);
            String url = "http://127.0.0.1:" + server.getPort() + "/ads/ad3.png";
            LoadingImageView view = new LoadingImageView(mActivity);
            view.loadImage(url, queue, Bitmap.CompressFormat.PNG);
            // The first load comes from the network at 240 wide; the store then holds the same
            // image at 120 high, so the network result was written to the store.
            assertEquals(240, shown(view).getDrawable().getIntrinsicWidth());
            assertEquals(120, ImageStore.getInstance(mActivity).getImageBitmap(url).getHeight());
            // With the server down, every later load can only be served by the caches.
            server.stop();

            // Removing only the memory copy forces the next view to read from the store;
            // afterwards the memory cache holds the bitmap again.
            BitmapCache.getInstance().removeBitmap(url);
            LoadingImageView fromStore = new LoadingImageView(mActivity);
            fromStore.loadImage(url, queue, Bitmap.CompressFormat.PNG);
            assertEquals(240, shown(fromStore).getDrawable().getIntrinsicWidth());
            assertTrue(BitmapCache.getInstance().getBitmap(url) != null);

            // With the store emptied only memory has the bitmap, and the check runs at once with
            // no wait, so a memory hit is shown synchronously inside loadImage.
            ImageStore.getInstance(mActivity).clearCache();
            LoadingImageView fromMemory = new LoadingImageView(mActivity);
            fromMemory.loadImage(url, queue, Bitmap.CompressFormat.PNG);
            assertTrue(fromMemory.getChildAt(0) instanceof ImageView);

            LoadingImageView failed = new LoadingImageView(mActivity);
            // An uncached URL against the stopped server fails, and the view shows the platform
            // close icon, identified through the shadow's source resource id.
            failed.loadImage(url + "?gone", queue);
            assertEquals(android.R.drawable.ic_menu_close_clear_cancel,
                    shadowOf(shown(failed).getDrawable()).getCreatedFromResId());
        } finally {
            // Runs even when an assertion fails, so the server's port is released.
            server.stop();
        }
    }

    @Test
    public void storeResultOfAnEarlierUrlIsNotShownForTheNewOne() {
        // AsyncTask work goes into this list instead of running, so the test decides when the
        // store read for the first URL happens.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ImageStore.getInstance(mActivity).putImage("http://a/old.png", red, Bitmap.CompressFormat.PNG);
        LoadingImageView view = new LoadingImageView(mActivity);
        view.loadImage("http://a/old.png", null, Bitmap.CompressFormat.PNG);
        // Runs only the background part for old.png; its result is posted to the main looper and
        // not yet delivered.
        tasks.get(0).run();
        // The view switches to new.png before the old result arrives; new.png is in neither cache.
        view.loadImage("http://a/new.png", null, Bitmap.CompressFormat.PNG);
        // Delivers the old result now that the view wants new.png.
        shadowOf(Looper.getMainLooper()).idle();
        // The view is still loading: the old bitmap is not shown for the new URL, yet the next
        // line finds it placed in the memory cache.
        assertTrue(view.getChildAt(0) instanceof ProgressBar);
        assertTrue(BitmapCache.getInstance().getBitmap("http://a/old.png") != null);
    }
}
