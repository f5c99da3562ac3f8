/*
 * Feeds scripted accelerometer readings through Robolectric's shadow sensor manager and checks
 * that RotateManager reports each change of screen orientation to its listener as a from and a to
 * angle. The shadow and both sensors are set up in the test before send can be used, since send
 * reads these fields. A reading sent after pause checks that no more changes are reported.
 */
package com.dalvirio.surya.android.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dalvirio.surya.android.util.gui.RotateManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** RotateManager turns sensor events into orientation changes. */
@RunWith(RobolectricTestRunner.class)
public class RotateManagerTest {
    private ShadowSensorManager mSensors;
    private Sensor mAccel;
    private Sensor mMagnet;

    /**
     * Sends the same magnetic reading before each gravity vector, so every tilt is paired with one
     * field value and only the gravity direction changes between calls.
     */
    private void send(float gx, float gy, float gz) {
        mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mMagnet)
                .setValues(new float[] {0f, 20f, -40f}).build());
        mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mAccel)
                .setValues(new float[] {gx, gy, gz}).build());
    }

    @Test
    public void tiltsBecomeOrientationCallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mSensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        mAccel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        mMagnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        mSensors.addSensor(mAccel);
        mSensors.addSensor(mMagnet);
        List<String> changes = new ArrayList<>();
        // The listener records each change as "from>to"; the upright first reading adds nothing,
        // since the expected list starts at 0>90, so the manager begins at 0.
        RotateManager manager = new RotateManager(activity, (from, to) -> changes.add(from + ">" + to));
        manager.resume();

        send(0f, 9.8f, 0f);   // upright
        send(9.8f, 0f, 0f);   // turned onto its side
        // Gravity along z gives no entry, so the next change is reported from 90, not from a flat
        // state.
        send(0f, 0f, 9.8f);   // lying flat: ignored
        send(-9.8f, 0f, 0f);  // the other side
        send(0f, -9.8f, 0f);  // upside down
        // Trace: 0, then 90, flat skipped, 270, then 180 from the upside-down reading.
        assertEquals(180, manager.getOrientation());
        manager.pause();
        // Sent after pause: the expected list has no 180>0 entry, so a paused manager reports
        // nothing.
        send(0f, 9.8f, 0f);
        assertEquals("[0>90, 90>270, 270>180]", changes.toString());
    }
}
