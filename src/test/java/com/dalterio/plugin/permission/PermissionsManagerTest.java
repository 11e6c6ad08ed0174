/*
 * Runs PermissionsManager inside a Robolectric activity. It makes one READ_PHONE_STATE request,
 * then passes results to onRequestPermissionsResult and counts the listener calls. The listener
 * must fire only for the request's own code, and on a denial as well as a grant. Once the
 * permission is held, hasPermissions is true and a further request is not sent again.
 */
package com.dalterio.plugin.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The phone-state request that init waits on: asked once, and either answer lets init go on. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {

    @Test
    public void requestThenDenyOrGrantCallsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] calls = new int[1];
        PermissionsManager manager = new PermissionsManager(activity);
        // The count lives in a one-element array because a lambda can capture only effectively
        // final locals, so calls[0] is the number of times the listener ran.
        manager.setPermissionListener(() -> calls[0]++);
        String[] perms = {Manifest.permission.READ_PHONE_STATE};

        PermissionsManager.requestPermission(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(perms, request.requestedPermissions);

        // The code is off by one from the real request, so the result must be ignored and the
        // count stays 0.
        manager.onRequestPermissionsResult(request.requestCode + 1, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, calls[0]);
        manager.onRequestPermissionsResult(request.requestCode, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, calls[0]);
        assertFalse(PermissionsManager.hasPhoneStatePermission(activity));

        // Robolectric's grant makes the permission check pass, so the next result arrives with the
        // permission already held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        manager.onRequestPermissionsResult(request.requestCode, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, calls[0]);
        assertTrue(PermissionsManager.hasPermissions(activity));
        PermissionsManager.requestPermission(activity);
        // Once granted, asking again sends nothing new, so the last recorded request is still the
        // same object.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
