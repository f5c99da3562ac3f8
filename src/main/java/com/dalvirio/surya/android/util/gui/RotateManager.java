/*
 * Turns accelerometer and magnetometer readings into one of four screen rotations, 0, 90, 180 or
 * 270 degrees, and reports each change to a callback. Callers must call resume to start receiving
 * sensor events and pause to stop them. Each event updates the stored reading for its sensor and
 * recomputes device attitude. Unless the device is tilted far forward or back, the code then maps
 * roll to a quadrant.
 */
package com.dalvirio.surya.android.util.gui;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * デバイスの向きを管理するクラス. 向きが変わった際はコールバックが呼ばれるので、 回転することができます.
 *
 */
public class RotateManager implements SensorEventListener {
    private static final int MATRIX_SIZE = 16;
    private static final int AXIS_NUM = 3;

    private SensorManager mSensorManager;
    private OrientationChangedCallback mCallback;

    /**
     * Scratch matrices refilled on every event, so no matrices are allocated per reading.
     */
    float[] inR = new float[MATRIX_SIZE];
    float[] outR = new float[MATRIX_SIZE];
    float[] I = new float[MATRIX_SIZE];

    float[] gravity = new float[AXIS_NUM];
    float[] geomagnetic = new float[AXIS_NUM];
    float[] orientation = new float[AXIS_NUM];
    float[] attitude = new float[AXIS_NUM];

    private int mOrientation = 0;

    /**
     * 向きが変わったことを通知するコールバックメソッド.
     */
    public interface OrientationChangedCallback {
        /**
         * 向きが変わったことを通知する.
         *
         * @param oldOrientation
         *            前回の向き
         * @param newOrientation
         *            新しい向き
         */
        void onOrientationChanged(final int oldOrientation, final int newOrientation);
    }

    /**
     * コンストラクタ.
     *
     * @param cb
     *            向きが変わったことを通知するコールバックメソッド
     */
    public RotateManager(final Activity activity, final OrientationChangedCallback cb) {
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        mCallback = cb;
    }

    public void resume() {
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_UI);
    }

    public void pause() {
        // Removes this listener from both sensors at once.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        // none.
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {

        // With no callback, events are dropped before the stored readings are updated.
        if (mCallback == null) {
            return;
        }

        switch (event.sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
            // Copies are kept because the framework may reuse the event's values array for later
            // events.
            gravity = event.values.clone();
            break;
        case Sensor.TYPE_MAGNETIC_FIELD:
            geomagnetic = event.values.clone();
            break;
        default:
            break;
        }

        if (gravity != null && geomagnetic != null && orientation != null) {
            SensorManager.getRotationMatrix(inR, I, gravity, geomagnetic);
            // Remaps with AXIS_X and AXIS_Z for a device held upright; attitude then holds
            // azimuth, pitch and roll in radians.
            SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
            SensorManager.getOrientation(outR, attitude);

            int pitch = (int) Math.toDegrees(attitude[1]);
            int roll = (int) Math.toDegrees(attitude[2]);

            // 前や後ろに傾いている場合は処理を行わない
            if ((pitch > 60 && pitch < 120) || (pitch < -60 && pitch > -120)) {
                return;
            }

            int newOrientation = 0;
            // Roll in degrees picks the quadrant: 10 gives 0, 90 gives 270, -90 gives 90, and 170
            // or -150 gives 180.
            if (roll >= -45 && roll < 45) {
                newOrientation = 0;
            } else if (roll >= 45 && roll < 135) {
                newOrientation = 270;
            } else if (roll >= -135 && roll < -45) {
                newOrientation = 90;
            } else {
                newOrientation = 180;
            }

            // The callback fires only on a change and receives the old value before mOrientation
            // is updated; since mOrientation starts at 0, an upright first reading reports
            // nothing.
            if (newOrientation != mOrientation) {
                mCallback.onOrientationChanged(mOrientation, newOrientation);
                mOrientation = newOrientation;
            }
        }
    }

    public int getOrientation() {
        return mOrientation;
    }
}
