/*
 * Contract of a sensor source that is set up with a Context and lets SensorEventListeners be
 * registered and unregistered.
 */
package com.dalterio.module.sensor;

import android.content.Context;
import android.hardware.SensorEventListener;

public interface SensorController {

    void init(Context context);

    void register(SensorEventListener sensorEventListener);

    void unregister(SensorEventListener sensorEventListener);
}
