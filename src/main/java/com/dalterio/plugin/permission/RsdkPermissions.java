/*
 * Checks runtime permissions and splits the result of a permission request into granted and denied
 * lists for any number of PermissionCallbacks receivers.
 */
package com.dalterio.plugin.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and the sorting of a request's results.
 */
public class RsdkPermissions {

    public interface PermissionCallbacks {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // Below API 23 every check passes, and an empty perms list also returns true; otherwise
        // the first permission not granted ends the loop with false.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Hands the granted and the denied permissions of a result to each receiver. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallbacks... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults must be at least as long as permissions. For example, [A, B] with [GRANTED,
        // DENIED] gives granted [A] and denied [B].
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Every receiver gets the same two list objects, granted before denied. An empty group is
        // not reported, so empty result arrays call no receiver at all.
        for (PermissionCallbacks receiver : receivers) {
            if (!granted.isEmpty()) {
                receiver.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                receiver.onPermissionsDenied(requestCode, denied);
            }
        }
    }
}
