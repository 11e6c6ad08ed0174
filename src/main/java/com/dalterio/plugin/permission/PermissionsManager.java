/*
 * Requests READ_PHONE_STATE and passes the outcomes to a single PermissionListerner.
 * requestPermission asks through PermissionHelper with PER_SETTING as the request code. The host
 * activity must forward onRequestPermissionsResult and onActivityResult here, and RsdkPermissions
 * then calls back onPermissionsGranted or onPermissionsDenied. PermissionSettingDialog can use
 * this class as its callback: confirm re-requests the permission and cancel ends the flow. Grant,
 * denial, cancel and a return with PER_SETTING all call grantSuccess, so the listener learns that
 * the flow ended, not whether access was given.
 */
package com.dalterio.plugin.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalterio.plugin.permission.helper.PermissionHelper;

import java.util.List;

/**
 * General permission management
 *
 */
public class PermissionsManager implements RsdkPermissions.PermissionCallbacks, PermissionSettingDialog.PermissionCallback {
    /**
     * Shared request code for the runtime request and for onActivityResult. Results that carry any
     * other code are ignored.
     */
    private final static int PER_SETTING = 8881234;
    private static String[] perms = {Manifest.permission.READ_PHONE_STATE};
    private Activity mActivity;

    public PermissionsManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * The cast sits inside the try, so a non-Activity context is caught and printed instead of
     * thrown. Pass PER_SETTING as requestCode so that onActivityResult notifies the listener when
     * the user comes back.
     */
    public static void openAppSettings(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        try {
            ((Activity)context).startActivityForResult(intent, requestCode);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static boolean hasPermissions(Context context) {
        return RsdkPermissions.hasPermissions(context, perms);
    }



    public static boolean hasPhoneStatePermission(Context context) {
        return RsdkPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
    }


    public static boolean hasWriteExternalStoragePermission(Context context) {
        return RsdkPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Requests READ_PHONE_STATE if it is not granted yet.
     */
    public static void requestPermission(Context context) {
        // Nothing is requested, and no callback fires, when the permission is already granted.
        // context must be an Activity, because this cast is not guarded.
        if (!PermissionsManager.hasPhoneStatePermission(context)) {
            PermissionHelper.newInstance((Activity) context).directRequestPermissions(PER_SETTING, perms);
        }
    }

    /**
     * Permission callback
     */
    public interface PermissionListerner {
        /**
         * Called when the permission flow has finished
         */
        void grantSuccess();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not checked, so any return that carries PER_SETTING counts as
        // the flow having finished.
        if (PER_SETTING == requestCode && null != listerner) {
            listerner.grantSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RsdkPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private PermissionListerner listerner;

    public void setPermissionListener(PermissionListerner listener) {
        listerner = listener;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode != PER_SETTING) {
            return;
        }
        if (perms == null || perms.size() == 0) {
            return;
        }
        // Only the first listed permission is checked. For example, a result list
        // [READ_PHONE_STATE, X] notifies the listener, while [X, READ_PHONE_STATE] does not.
        if (perms.get(0).equals(Manifest.permission.READ_PHONE_STATE)) {
            System.out.println("onPermissionsGranted----->" + Manifest.permission.READ_PHONE_STATE);
            if (listerner != null)
                listerner.grantSuccess();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode != PER_SETTING) {
            return;
        }
        if (perms == null || perms.size() == 0) {
            return;
        }
        if (perms.get(0).equals(Manifest.permission.READ_PHONE_STATE)) {
            System.out.println("onPermissionsDenied----->" + Manifest.permission.READ_PHONE_STATE);
            // Denial also ends in grantSuccess, so the listener is told that the flow finished,
            // not that access was granted.
            if (listerner != null)
                listerner.grantSuccess();
        }
    }

    @Override
    public void onCancel() {
        if (listerner != null) {
            listerner.grantSuccess();
        }
    }

    @Override
    public void onConfirm() {
        // Confirm in the dialog reruns the request with the stored activity. If access is already
        // granted by then, no callback follows.
        requestPermission(mActivity);
    }
}
