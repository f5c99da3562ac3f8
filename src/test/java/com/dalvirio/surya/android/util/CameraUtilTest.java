/*
 * Checks CameraUtil against cameras registered on Robolectric's ShadowCamera. It covers lookup of
 * camera ids by facing, the facing stored through a context, and sorting of sizes by area.
 * addCamera records only the facing in each CameraInfo, and cameras accumulate within a test as
 * more are added.
 */
package com.dalvirio.surya.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Camera;

import com.dalvirio.surya.android.util.hardware.CameraUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** CameraUtil ids, saved facing and size sort. */
@RunWith(RobolectricTestRunner.class)
public class CameraUtilTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void idsAndSavedFacing() {
        // With a single front camera, no back camera is reported and the facing read back is
        // front.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        assertFalse(CameraUtil.hasBackCamera());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, CameraUtil.getCameraFacing(mContext));
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
        assertEquals(1, CameraUtil.getBackCameraId());
        assertEquals(0, CameraUtil.getFrontCameraId());
        // Once a back camera is added, and with no facing stored yet, getCameraId resolves to the
        // back camera's id, 1.
        assertEquals(1, CameraUtil.getCameraId(mContext));

        CameraUtil.setCameraFacing(mContext, Camera.CameraInfo.CAMERA_FACING_FRONT);
        assertEquals(0, CameraUtil.getCameraId(mContext));
        // An unknown facing value such as 5 must throw IllegalArgumentException and leave the
        // stored front facing unchanged.
        try {
            CameraUtil.setCameraFacing(mContext, 5);
            assertTrue(false);
        } catch (IllegalArgumentException expected) {
            assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, CameraUtil.getCameraFacing(mContext));
        }
    }

    @Test
    public void sizesSortByArea() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        Camera camera = Camera.open(0);
        List<Camera.Size> sizes = new ArrayList<>();
        // Size is an inner class, so an open Camera is needed to create instances; it is released
        // at the end. The areas are 800x480 = 384000, 320x240 = 76800 and 640x480 = 307200, so
        // ascending order puts 320 first and 800 last.
        sizes.add(camera.new Size(800, 480));
        sizes.add(camera.new Size(320, 240));
        sizes.add(camera.new Size(640, 480));
        CameraUtil.sortCameraSize(sizes, CameraUtil.ASC);
        assertEquals(320, sizes.get(0).width);
        assertEquals(800, sizes.get(2).width);
        CameraUtil.sortCameraSize(sizes, CameraUtil.DESC);
        assertEquals(800, sizes.get(0).width);
        camera.release();
    }
}
