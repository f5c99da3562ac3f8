/*
 * Checks BitmapUtil's decode, crop, rotate and sampling helpers against a real PNG copied into the
 * app cache, and checks AnimUtil's preset and factory animations by reading back their type and
 * settings. The zero-target sampling case runs on its own thread with a time limit, so a hang
 * fails the test instead of stalling the whole run. The last bitmap case switches Robolectric to
 * reject non-image bytes, so decoding a text file gives null.
 */
package com.dalvirio.surya.android.util.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/** BitmapUtil; AnimUtil. */
@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {

    @Test
    public void bitmapsDecodeSampledCropSquareAndRotate() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
        Files.copy(new File("stubs/launchserver/files/ads/ad1.png").toPath(), png.toPath());
        // Asking for 60x30 gives exactly 60x30.
        Bitmap sampled = BitmapUtil.decodeSampleSizedFile(png.getPath(), 60, 30);
        assertEquals(60, sampled.getWidth());
        assertEquals(30, sampled.getHeight());
        // A 200x30 request comes back 240 wide, not 200, so the result is not scaled to the asked
        // width.
        assertEquals(240, BitmapUtil.decodeSampleSizedFile(png.getPath(), 200, 30).getWidth());

        // Crops the file's image to a 50x50 square.
        Bitmap square = BitmapUtil.createSquareBitmap(RuntimeEnvironment.getApplication(), png.getPath(), 50);
        assertEquals(50, square.getWidth());
        assertEquals(50, square.getHeight());

        // A 90 degree turn swaps width and height: 100x50 becomes 50x100.
        Bitmap rotated = BitmapUtil.rotateBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 90);
        assertEquals(50, rotated.getWidth());
        assertEquals(100, rotated.getHeight());
        assertNull(BitmapUtil.rotateBitmap(null, 90));

        // targets of zero (a view not laid out yet) give the smallest size
        Bitmap[] smallest = new Bitmap[1];
        // The one-element array carries the result out of the lambda.
        Thread sampling = new Thread(() -> smallest[0] = BitmapUtil.getSampleSizedBitmap(null, rotated, 0, 0));
        // Daemon, so a hung thread cannot keep the JVM alive after the test ends.
        sampling.setDaemon(true);
        sampling.start();
        // Waits at most 10 seconds; the next line fails with "hangs" if the thread is still
        // running.
        sampling.join(10000);
        assertFalse("hangs", sampling.isAlive());
        // Width 1 is the smallest a bitmap can have.
        assertEquals(1, smallest[0].getWidth());

        // a file that is no image, as a device decodes it
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(png.getParent(), "notes.txt");
        Files.write(text.toPath(), "no image".getBytes());
        // createSquareBitmap passes the failed decode on as null.
        assertNull(BitmapUtil.createSquareBitmap(RuntimeEnvironment.getApplication(), text.getPath(), 50));
    }

    @Test
    public void presetsAndFactoriesBuildTheirAnimations() {
        // Listener with empty callbacks, used only to show that a preset accepts one; the blink
        // preset below takes null.
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }
        };
        Animation button = AnimUtil.createPresetAnimation(AnimUtil.PRESET_BUTTON, listener);
        assertTrue(button instanceof ScaleAnimation);
        // The button preset is a ScaleAnimation that plays backward on each repeat.
        assertEquals(Animation.REVERSE, button.getRepeatMode());
        Animation blink = AnimUtil.createPresetAnimation(AnimUtil.PRESET_BLINK, null);
        assertTrue(blink instanceof AlphaAnimation);
        assertEquals(Animation.INFINITE, blink.getRepeatCount());
        assertTrue(AnimUtil.createPresetAnimation(AnimUtil.PRESET_FLIPSHOW, null).getFillAfter());
        // An unknown preset number gives null.
        assertNull(AnimUtil.createPresetAnimation(9, null));

        // A 300 ms translate built with the bounce interpolator constant.
        assertTrue(AnimUtil.createTranslateAnimation(300, 0f, 1f, 0f, 0f, AnimUtil.INTERPOLATOR_BOUNCE)
                .getInterpolator() instanceof BounceInterpolator);
        // the end alpha is held after the animation ends
        AlphaAnimation fade = AnimUtil.createAlphaAnimation(100, 1f, 0.25f);
        Transformation t = new Transformation();
        // The first call fixes the start time at 0; 500 is well past the 100 ms duration, so the
        // second call gives the final state.
        fade.getTransformation(0, t);
        fade.getTransformation(500, t);
        assertEquals(0.25f, t.getAlpha(), 0.001f);
    }
}
