/*
 * Checks that DeviceIdProvider returns the same 32-character lowercase hex id on repeated calls
 * and stores it in SdkStore, compared ignoring case. It also checks that, once a fixed uppercase
 * value is stored, the provider returns a different well-formed id instead of that value.
 */
package com.dalterio.framework.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalterio.framework.config.SdkStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdProviderTest {

    @Test
    public void deviceIdIsStableHashAndBadCacheIsRebuilt() {
        Application app = RuntimeEnvironment.getApplication();
        String id = DeviceIdProvider.getInstance().getDeviceId(app);
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, DeviceIdProvider.getInstance().getDeviceId(app));
        assertTrue(id.equalsIgnoreCase(SdkStore.getDev(app)));

        SdkStore.setDev(app, "1E4A1B03D1B6CD8A174A826F76E009F4");
        String rebuilt = DeviceIdProvider.getInstance().getDeviceId(app);
        assertNotEquals("1e4a1b03d1b6cd8a174a826f76e009f4", rebuilt);
        assertTrue(rebuilt.matches("[0-9a-f]{32}"));
    }
}
