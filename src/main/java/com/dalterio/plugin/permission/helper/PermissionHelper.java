package com.dalterio.plugin.permission.helper;

import android.app.Activity;
import android.os.Build;

/**
 * Asks the system for runtime permissions on behalf of an Activity.
 */
public class PermissionHelper {

    private final Activity activity;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper newInstance(Activity activity) {
        return new PermissionHelper(activity);
    }

    /** Shows the system dialog at once; the result comes to the Activity's onRequestPermissionsResult. */
    public void directRequestPermissions(int requestCode, String... perms) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(perms, requestCode);
        }
    }
}
