package com.evnevia.vibratingegg.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Stand-in for the phone's accelerometer: the sensor the app finds through SensorManager, and the
 * readings (x, y, z in m/s²) a test moves the phone by, handed to the listeners the app registered.
 */
public class Accelerometer {

    public static void fit() {
        shadowOf(manager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * Each call sends a single event, unlike a real accelerometer, which keeps reporting at the
     * rate the listener registered for.
     */
    public static void read(float fltX, float fltY, float fltZ) {
        Sensor oSensor = manager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(oSensor,
                new float[] {fltX, fltY, fltZ}).setTimestamp(System.nanoTime()).build());
    }

    private static SensorManager manager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }
}
