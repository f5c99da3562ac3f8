/*
 * Robolectric tests of the camera screen, driven by NV21 preview frames. setUp pauses the
 * Choreographer, registers a back and a front camera, starts ActivityCameraCv and fires the
 * surface callbacks a device would. feed then hands frames to the shadow camera until a condition
 * holds. faceFrame builds a frame that shows a face from a photo resource, mBlankFrame is a flat
 * grey frame, and the tests cover the target mark and its sounds, the score scan, colour filters,
 * pause handling, the torch and the camera switch.
 */
package com.dalvirio.surya.android.scouter.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.dalvirio.surya.android.Wait;
import com.dalvirio.surya.android.scouter.Pref;
import com.dalvirio.surya.android.scouter.R;
import com.dalvirio.surya.android.scouter.util.SoundManager;
import com.dalvirio.surya.android.scouter.widget.CvCameraPreview;
import com.dalvirio.surya.android.scouter.widget.CvCameraPreviewBase;
import com.dalvirio.surya.android.scouter.widget.CvTargetMarkView;

import java.awt.image.BufferedImage;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The camera screen with frames made from a real face photo. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Built once by faceFrame and then shared by every test in the class.
     */
    private static byte[] sFaceFrame;
    /**
     * NV21 size for 640x480: 307200 luma bytes plus 153600 interleaved chroma bytes, 460800 in
     * all.
     */
    private final byte[] mBlankFrame = new byte[640 * 480 * 3 / 2];
    private ActivityController<ActivityCameraCv> mController;
    private ActivityCameraCv mActivity;
    private CvTargetMarkView mMark;

    @Before
    public void setUp() throws Exception {
        // The mark's animation restarts itself forever: frames run only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // Camera ids 0 and 1 are back and front; the switch test expects id 1 to open after
        // switching.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        mController = Robolectric.buildActivity(ActivityCameraCv.class).setup();
        mActivity = mController.get();
        mActivity.onWindowFocusChanged(true);
        mMark = (CvTargetMarkView) mActivity.findViewById(R.id.targetMarkView);
        // Sounds played while the screen started are cleared, so each test sees only its own.
        shadowOf(sounds()).clearPlayed();
        // 128 in every byte gives mid-grey luma and neutral chroma, a frame with no face in it.
        java.util.Arrays.fill(mBlankFrame, (byte) 128);
        startPreview(true);
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static Object field(Object target, Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            // Reads a private field by reflection; any lookup failure fails the test.
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The preview made by startCamera, with the surface callbacks a device would fire. */
    private CvCameraPreview startPreview(boolean torch) throws Exception {
        // Idling 100 ms lets the activity's delayed camera start run and add the preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        CvCameraPreview preview = preview();
        if (torch) {
            Camera.Parameters params = camera(preview).getParameters();
            // Only the back camera is given flash modes, OFF and TORCH, and it starts at OFF. The
            // front camera gets none, which hides the flash item in the switch test.
            shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera(preview).setParameters(params);
        }
        // Iterating over a copy keeps the loop valid if a callback changes the list while it runs.
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(preview.getHolder());
        }
        // A 480x640 portrait surface matches the 640x480 frame turned by 90 degrees.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 640);
        shadowOf(Looper.getMainLooper()).idle();
        return preview;
    }

    private CvCameraPreview preview() {
        // The preview is the first child of R.id.layout; the pause test expects no child when no
        // camera was opened.
        return (CvCameraPreview) ((FrameLayout) mActivity.findViewById(R.id.layout)).getChildAt(0);
    }

    private static Camera camera(CvCameraPreview preview) {
        return (Camera) field(preview, CvCameraPreviewBase.class, "mCamera");
    }

    private SoundPool sounds() {
        // SoundManager keeps its SoundPool in a static field, so it is read with a null target.
        return (SoundPool) field(null, SoundManager.class, "sSoundPool");
    }

    /**
     * Delivers the frame until the condition holds. A delivery waits for the processing thread, so
     * after the second one the first is processed. The clock moves a frame each time, as a paused
     * Choreographer holds posted work behind a pending layout until its frame runs.
     */
    private void feed(byte[] frame, java.util.function.BooleanSupplier condition) throws Exception {
        Camera camera = camera(preview());
        long end = System.currentTimeMillis() + 15000;
        do {
            // Checked before each round, so a condition that never holds fails the test after 15
            // seconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (!condition.getAsBoolean());
    }

    /**
     * NV21 640x480 frame of the astronaut photo, scaled 1.5 and turned so that the back camera's
     * 90 degree turn in CvCameraPreview makes it upright, the face near the top middle.
     */
    private static byte[] faceFrame() throws Exception {
        if (sFaceFrame == null) {
            BufferedImage img = ImageIO.read(CameraTest.class.getResourceAsStream("/astronaut.png"));
            byte[] nv21 = new byte[640 * 480 * 3 / 2];
            for (int y = 0; y < 480; y++) {
                for (int x = 0; x < 640; x++) {
                    // The photo is turned for the back camera. Frame row y reads photo column (u +
                    // 95) / 1.5 and frame column x reads photo row x / 1.5, with u = 480 - y
                    // capped at 479. For y = 0 and x = 300, u = 479 gives photo pixel (382, 200).
                    int u = Math.min(479, 480 - y);
                    int rgb = img.getRGB((int) ((u + 95) / 1.5), (int) (x / 1.5));
                    int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                    // Luma uses the BT.601 weights 0.299, 0.587 and 0.114.
                    nv21[y * 640 + x] = (byte) (0.299 * r + 0.587 * g + 0.114 * b);
                    // Chroma is stored once per 2x2 block, taken from the block's top-left pixel.
                    if (y % 2 == 0 && x % 2 == 0) {
                        // After the luma plane, each chroma row holds 320 V,U pairs in 640 bytes,
                        // so pixel (x, y) with both even maps to 307200 + (y / 2) * 640 + x, with
                        // V first as NV21 requires. For example, x = 2 and y = 4 give 308482.
                        // Values are clamped to 0..255.
                        int uv = 640 * 480 + (y / 2) * 640 + x;
                        nv21[uv] = (byte) Math.max(0, Math.min(255, 0.5 * r - 0.4187 * g - 0.0813 * b + 128));
                        nv21[uv + 1] = (byte) Math.max(0, Math.min(255, -0.1687 * r - 0.3313 * g + 0.5 * b + 128));
                    }
                }
            }
            sFaceFrame = nv21;
        }
        return sFaceFrame;
    }

    private void tap(float xRate, float yRate) {
        View surface = mActivity.findViewById(R.id.surfaceView);
        FrameLayout.LayoutParams size = (FrameLayout.LayoutParams) mActivity.findViewById(R.id.imageContainer).getLayoutParams();
        // Taps are placed as fractions of the image container's layout size, so (0.5, 0.27) lands
        // near the top middle, where faceFrame puts the face.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xRate * size.width, yRate * size.height, 0));
    }

    /** The text the mark draws now, or null when it draws none. */
    private String drawnText() {
        // A fresh canvas on each call limits the recorded text history to this one draw; the first
        // text event is what the mark shows.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        mMark.draw(canvas);
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
        return shadow.getTextHistoryCount() == 0 ? null : shadow.getDrawnTextEvent(0).text;
    }

    @Test
    public void faceShowsMarkAndLosingItHidesMark() throws Exception {
        feed(faceFrame(), () -> mMark.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.se_maoudamashii_se_sound20));

        shadowOf(sounds()).clearPlayed();
        for (int i = 0; i < 5; i++) {
            feed(mBlankFrame, () -> true);
        }
        feed(mBlankFrame, () -> shadowOf(sounds()).wasResourcePlayed(R.raw.se_maoudamashii_se_sound22));
        // With the Choreographer paused, the mark's animation is stepped by hand: the first call
        // starts it at the current time, and the second, 1000 ms later, runs it to the end that
        // leaves the mark GONE.
        Animation lost = mMark.getAnimation();
        lost.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        lost.getTransformation(AnimationUtils.currentAnimationTimeMillis() + 1000, new Transformation());
        assertEquals(View.GONE, mMark.getVisibility());
    }

    @Test
    public void tapOnMarkScansScoreUpToChosenMax() throws Exception {
        // Index 2 of R.array.scores is the highest score the scan may show.
        Pref.setMaxScoreIndex(mActivity, 2);
        int max = Integer.parseInt(mActivity.getResources().getStringArray(R.array.scores)[2]);
        feed(faceFrame(), () -> mMark.getVisibility() == View.VISIBLE);

        // A tap near the bottom-left corner misses the mark, so no text is drawn.
        tap(0.05f, 0.95f);
        assertEquals(null, drawnText());

        tap(0.5f, 0.27f);
        assertEquals("SCANNING...", drawnText());
        List<String> steps = new ArrayList<>();
        // The clock is moved 1.5 s, then in 100 ms steps, and each drawn text is recorded until
        // one starts with a space, which is the final score.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        while (!drawnText().startsWith(" ")) {
            steps.add(drawnText());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        String score = drawnText().trim();
        // The final score is UNKNOWN or a number not above the chosen max. Each recorded step must
        // be its first i + 1 characters, so the characters appear one at a time from the left.
        assertTrue(score, score.equals("UNKNOWN") || Integer.parseInt(score) <= max);
        for (int i = 0; i < steps.size(); i++) {
            assertEquals(score.substring(0, i + 1), steps.get(i));
        }

        // A second tap on the mark clears the score text.
        tap(0.5f, 0.27f);
        assertEquals(null, drawnText());
    }

    private int pixel(int x, int y) {
        Bitmap bitmap = preview().getBitmap();
        // Returns 0 before the preview has a bitmap, which the conditions treat as not ready yet.
        return bitmap == null ? 0 : bitmap.getPixel(x, y);
    }

    @Test
    public void menuFiltersAreAppliedAndSaved() throws Exception {
        // The menu items store filter indexes 0 to 3 in Pref: grayscale, green, normal and
        // reverse.
        shadowOf(mActivity).clickMenuItem(R.id.action_color_grayscale);
        assertEquals(0, Pref.getColorFilterIndex(mActivity));
        feed(faceFrame(), () -> {
            int c = pixel(240, 200);
            // A grey pixel has equal red, green and blue; the c != 0 check skips a missing bitmap.
            return c != 0 && Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
        });
        shadowOf(mActivity).clickMenuItem(R.id.action_color_green);
        assertEquals(1, Pref.getColorFilterIndex(mActivity));
        // a black spot of the photo turns green
        feed(faceFrame(), () -> Color.green(pixel(400, 600)) > Color.red(pixel(400, 600)) + 60);

        shadowOf(mActivity).clickMenuItem(R.id.action_color_normal);
        assertEquals(2, Pref.getColorFilterIndex(mActivity));
        // the black spot stays black in the normal colours and turns white reversed
        int[] normal = new int[1];
        // The normal pixel is kept in a one-element array so the lambda can write it for the
        // reverse check.
        feed(faceFrame(), () -> {
            normal[0] = pixel(240, 200);
            return Color.green(pixel(400, 600)) < 30 && Color.red(normal[0]) > Color.blue(normal[0]) + 20;
        });
        shadowOf(mActivity).clickMenuItem(R.id.action_color_reverse);
        assertEquals(3, Pref.getColorFilterIndex(mActivity));
        // In reverse, each channel is 255 minus the normal one, within 2: a normal red of 200 must
        // read from 53 to 57.
        feed(faceFrame(), () -> Color.green(pixel(400, 600)) > 200
                && Math.abs(Color.red(pixel(240, 200)) + Color.red(normal[0]) - 255) <= 2
                && Math.abs(Color.blue(pixel(240, 200)) + Color.blue(normal[0]) - 255) <= 2);
    }

    private Menu preparedMenu() {
        Menu menu = new RoboMenu(mActivity);
        mActivity.onCreateOptionsMenu(menu);
        mActivity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private int flashIcon() {
        // getCreatedFromResId tells which drawable resource the flash icon was built from.
        return shadowOf(preparedMenu().findItem(R.id.action_flash).getIcon()).getCreatedFromResId();
    }

    /** Threads that wait on the preview, as its processing thread does between frames. */
    private static int waitingOn(CvCameraPreview preview) {
        int count = 0;
        for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
            // A thread counts when the lock it waits on has the preview's identity hash.
            if (info.getLockInfo() != null && info.getLockInfo().getIdentityHashCode() == System.identityHashCode(preview)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void pauseEndsProcessingThreadAndDropsPendingStart() throws Exception {
        CvCameraPreview preview = preview();
        // One thread waiting on the preview means the processing thread is running and idle
        // between frames.
        Wait.until(() -> waitingOn(preview) == 1);
        mController.pause();
        // pause is followed by surfaceDestroyed, as a device would send it; the processing thread
        // must then end.
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceDestroyed(preview.getHolder());
        }
        Wait.until(() -> waitingOn(preview) == 0);

        // paused again before the delayed start runs: no camera is opened
        mController.resume().pause();
        // The 200 ms idle covers the delayed start, which must not add a preview once the activity
        // is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, ((FrameLayout) mActivity.findViewById(R.id.layout)).getChildCount());
    }

    @Test
    public void torchTogglesWithIconAndSwitchReopensOtherCamera() throws Exception {
        CvCameraPreview back = preview();
        Camera backCamera = camera(back);
        assertTrue(preparedMenu().findItem(R.id.action_switch_camera).isVisible());
        assertEquals(R.drawable.ic_10_device_access_flash_off, flashIcon());

        shadowOf(mActivity).clickMenuItem(R.id.action_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, back.getFlashMode());
        assertEquals(R.drawable.ic_10_device_access_flash_on, flashIcon());
        shadowOf(mActivity).clickMenuItem(R.id.action_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getFlashMode());
        assertEquals(R.drawable.ic_10_device_access_flash_off, flashIcon());

        shadowOf(mActivity).clickMenuItem(R.id.action_switch_camera);
        // Switching releases the back camera. startPreview(false) then fires the new preview's
        // surface callbacks without flash modes.
        assertTrue(shadowOf(backCamera).isReleased());
        startPreview(false);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(preparedMenu().findItem(R.id.action_flash).isVisible());

        Camera front = camera(preview());
        mController.pause();
        // Pausing releases the open front camera, and the home item finishes the activity.
        assertTrue(shadowOf(front).isReleased());
        shadowOf(mActivity).clickMenuItem(android.R.id.home);
        assertTrue(mActivity.isFinishing());
    }
}
