/*
 * Finds camera IDs by facing through the legacy Camera API, sorts Camera.Size lists by area, and
 * stores a preferred facing in private shared preferences. Each ID lookup scans camera indices
 * from 0 and returns the first one whose CameraInfo facing matches, or -1. getCameraId(Context)
 * chains these steps. getCameraFacing reads the saved facing, falling back to back and then to
 * front, and the scan turns that facing into an ID. setCameraFacing is the only writer of the
 * saved value.
 */
package com.dalvirio.surya.android.util.hardware;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * カメラのユーティリティクラス.
 *
 */
public class CameraUtil {
    /** 昇順. */
    public static final int ASC = 1;
    /** 降順. */
    public static final int DESC = -1;

    /**
     * Preference file name; the facing is saved in it under the key camera_facing.
     */
    private static String PREF_NAME = "camera_util";

    /**
     * カメラIDを取得する.
     *
     * @param facing
     *            カメラの位置
     * @return カメラID。存在しない場合は-1
     */
    private static int getCameraId(final int facing) {
        int ret = -1;
        int num = Camera.getNumberOfCameras();
        // A single CameraInfo is reused; getCameraInfo overwrites it for each index.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < num; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                ret = i;
                break;
            }
        }
        // -1 also results when the device reports zero cameras, since the loop never runs.
        return ret;
    }

    /**
     * フロントカメラのIDを取得する.
     *
     * @return カメラID。存在しない場合は-1
     */
    public static int getFrontCameraId() {
        int ret = -1;
        int num = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < num; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * バックカメラのIDを取得する.
     *
     * @return カメラID。存在しない場合は-1
     */
    public static int getBackCameraId() {
        int ret = -1;
        int num = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < num; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * フロントカメラが存在するか.
     */
    public static boolean hasFrontCamera() {
        // These checks scan all cameras on each call; nothing is cached.
        return getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) != -1;
    }

    /**
     * バックカメラが存在するか.
     */
    public static boolean hasBackCamera() {
        return getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK) != -1;
    }

    /**
     * CameraSizeのリストを比較し、昇順又は降順にソートする.
     *
     * @param sizeList
     *            ソートするリスト
     * @param order
     *            昇順（ASC）なら 1、降順（DESC）なら -1
     */
    public static void sortCameraSize(final List<Camera.Size> sizeList, final int order) {
        // Sorts the caller's list in place; an order other than ASC or DESC throws before any
        // sorting happens.
        Collections.sort(sizeList, new CameraSizeComparator(order));
    }

    /**
     * Sizeの大きさの比較クラス.
     *
     */
    private static class CameraSizeComparator implements Comparator<Camera.Size> {
        /** ソートする方向. 1なら昇順、-1なら降順. */
        private int sort = 1;

        /**
         * コンストラクタ.
         *
         * @param sort
         *            昇順（ASC）なら 1、降順（DESC）なら -1
         */
        public CameraSizeComparator(final int sort) {
            // Only 1 or -1 are accepted, so compare always returns -1, 0 or 1.
            if (sort != ASC && sort != DESC) {
                throw new IllegalArgumentException("unknown sort type");
            }
            this.sort = sort;
        }

        @Override
        public int compare(final Camera.Size size1, final Camera.Size size2) {
            int ret = 0;
            // Compares width times height. For 640x480 (307200) against 800x480 (384000), ASC
            // gives -1, so the smaller size comes first; DESC gives 1. Equal areas give 0.
            if ((size1.width * size1.height) > (size2.width * size2.height)) {
                ret = 1 * sort;
            } else if ((size1.width * size1.height) < (size2.width * size2.height)) {
                ret = -1 * sort;
            }
            return ret;
        }
    }

    private static SharedPreferences getPreference(Context context) {
        // Using the application context yields the same preference file whichever Context is
        // passed.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 利用を前提とするカメラ位置を取得します.
     *
     * @return カメラ位置
     */
    public static int getCameraFacing(Context context) {
        // -1 means nothing is saved. E.g. with nothing saved on a device with only a front camera
        // this returns CAMERA_FACING_FRONT, and with no cameras it stays -1.
        int facing = getPreference(context).getInt("camera_facing", -1);
        // A saved value is returned as is, without checking that such a camera exists.
        if (facing == -1) {
            if (hasBackCamera()) {
                facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else if (hasFrontCamera()) {
                facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        }
        return facing;
    }

    /**
     * 利用を前提とするカメラ位置を設定します.
     *
     * @param facing
     *            カメラ位置
     */
    public static synchronized void setCameraFacing(Context context, int facing) {
        // 指定された型か確認
        if (facing != Camera.CameraInfo.CAMERA_FACING_BACK && facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            throw new IllegalArgumentException("unknown facing type");
        }

        // commit writes synchronously, and with synchronized on the class, concurrent calls store
        // their values one after another.
        getPreference(context).edit().putInt("camera_facing", facing).commit();
    }

    /**
	 * 設定に保存されたIDを取得します.
	 *
	 * @return カメラID。存在しない場合は-1
	 */
	public static int getCameraId(Context context) {
		// A facing of -1, or a saved facing the device lacks, makes the scan below find nothing,
		// so -1 is returned.
		final int facing = getCameraFacing(context);

		int ret = -1;
        int num = android.hardware.Camera.getNumberOfCameras();
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        for (int i = 0; i < num; i++) {
            android.hardware.Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                ret = i;
                break;
            }
        }
        return ret;
	}
}
