/*
 * Checks that Robolectric builds the manifest's Application as SjoysApplication and that this is
 * the object getInstance returns. It also checks that the shipped config yields cch_id "100" with
 * the isSdkRastar flag set, with no setup in the test.
 */
package com.dalterio.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalterio.framework.config.SdkStore;
import com.dalterio.msdk.SJoyMSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SjoysApplicationTest {

    @Test
    public void manifestApplicationReadsChannelFlagFromShippedConfig() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SjoysApplication);
        assertSame(app, SjoysApplication.getInstance());
        assertEquals("100", SJoyMSDK.getInstance().getAppConfig(app).getCch_id());
        assertTrue(SdkStore.isSdkRastar(app));
    }
}
