/*
 * Reads the device IMEI, choosing the telephony call by API level. It returns "" when there is no
 * telephony service or no value.
 */
package com.dalterio.open.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Telephony facts; needs READ_PHONE_STATE.
 */
public class PhoneUtils {

    /**
     * The annotation only silences lint; READ_PHONE_STATE must still be held at runtime, because
     * the telephony calls throw SecurityException without it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        // API 26 and later use getImei; older releases use getDeviceId.
        String imei = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
        return imei == null ? "" : imei;
    }
}
