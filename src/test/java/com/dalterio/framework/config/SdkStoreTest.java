/*
 * Checks that the SdkStore setters and getters agree whether given the Application or null, and
 * that values land under fixed SharedPreferences keys. It also checks that
 * RequestUrlBuilder.buildRoleUrl puts the stored role values into its query and what clearAll
 * keeps.
 */
package com.dalterio.framework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.msdk.core.MsdkManager;
import com.dalterio.msdk.model.MAppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SdkStore keeps its values in SharedPreferences, reachable without a context once doInit set MsdkManager.appContext. */
@RunWith(RobolectricTestRunner.class)
public class SdkStoreTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This must be set before any call that passes a null context. tearDown clears it so that
        // later tests do not inherit this Application.
        MsdkManager.appContext = app;
        MAppConfig.initConfig(app);
        SdkStore.setAppKey(app, "demo_app_key");
    }

    @After
    public void tearDown() {
        MsdkManager.appContext = null;
    }

    @Test
    public void roleValuesSurviveInPrefsAndSignedIntoRoleUrl() {
        SdkStore.setRoleId(app, "r9");
        SdkStore.setRoleName(null, "勇者");
        SdkStore.setServerId(app, "s2");
        SdkStore.setFwLastX(null, 120);
        SdkStore.setSdkUserProtocal(app, true);
        // Reading the file directly pins the storage keys, not just the round trip through
        // SdkStore.
        SharedPreferences prefs = app.getSharedPreferences("rsdk_sdk_store", Context.MODE_PRIVATE);
        assertEquals("勇者", prefs.getString("roleName", null));
        assertEquals(120, prefs.getInt("fw_last_x", 0));
        assertEquals("r9", SdkStore.getRoleId(null));
        assertTrue(SdkStore.isSdkUserProtocal(null));
        // No setter for either value is called in this test. Both are read with a null context.
        assertEquals("1001", SdkStore.getAppId(null));
        assertEquals("6.0.4", SdkStore.getSdkversion(null));

        // role_name and sid come from the role name and server id stored above.
        Uri url = Uri.parse(RequestUrlBuilder.buildRoleUrl(app, ApiUrls.INIT_CONFIG_URL));
        assertEquals("勇者", url.getQueryParameter("role_name"));
        assertEquals("s2", url.getQueryParameter("sid"));

        // clearAll empties the role name, which buildRoleUrl then leaves out of the query, but it
        // keeps the user-protocol flag set above.
        SdkStore.clearAll(null);
        assertEquals("", SdkStore.getRoleName(app));
        url = Uri.parse(RequestUrlBuilder.buildRoleUrl(app, ApiUrls.INIT_CONFIG_URL));
        assertFalse(url.getQueryParameterNames().contains("role_name"));
        assertTrue(SdkStore.isSdkUserProtocal(app));
    }
}
