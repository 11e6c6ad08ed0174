/*
 * Guesses whether the app runs on an emulator, through a lazily created process-wide singleton.
 * isEmulator reports true when any build property matches a known emulator pattern or when the
 * device has no light sensor, so a real device without a light sensor is also reported as an
 * emulator.
 */
package com.dalterio.framework.utils.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

/**
 * 本地模拟器特征检测
 */
public class EmulatorDetector {

    private static EmulatorDetector instance;

    private EmulatorDetector() {
    }

    public static synchronized EmulatorDetector getInstance() {
        if (instance == null) {
            instance = new EmulatorDetector();
        }
        return instance;
    }

    public boolean isEmulator(Context context) {
        return hasEmulatorBuild() || !hasLightSensor(context);
    }

    private boolean hasEmulatorBuild() {
        // Hardware and product are lowercased before matching, while fingerprint, model and
        // manufacturer are matched with case as given.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE).toLowerCase();
        String product = String.valueOf(Build.PRODUCT).toLowerCase();
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                || product.contains("sdk") || product.contains("vbox") || product.contains("nox")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    private boolean hasLightSensor(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A null SensorManager counts as having no light sensor, which makes isEmulator return
        // true.
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
    }
}
