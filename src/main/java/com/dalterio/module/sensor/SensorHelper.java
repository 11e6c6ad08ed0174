/*
 * Wraps the system sensor service so a listener can be attached to the default gyroscope at
 * game-rate delivery and detached later; init must run first, or register and unregister do
 * nothing.
 */
package com.dalterio.module.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorHelper implements SensorController {

    private SensorManager sensorManager;

    @Override
    public void init(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void register(SensorEventListener sensorEventListener) {
        if (this.sensorManager !=  null) {
            // On a device with no gyroscope, getDefaultSensor returns null and registerListener
            // then returns false, so no events arrive.
            sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void unregister(SensorEventListener sensorEventListener) {
        if (this.sensorManager !=  null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

}
