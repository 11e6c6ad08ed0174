/*
 * Runs HttpClient.post against a PlatformStubServer started for each test with the same app key
 * that is stored in SdkStore, so signatures from RequestUrlBuilder.addSignedParams match. The post
 * helper turns the asynchronous callback into a return value by idling the main looper. The tests
 * then check a signed reply, a tampered signature that is refused, and how unparsable bodies, HTTP
 * errors and unusable URLs map to error codes.
 */
package com.dalterio.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.stubserver.PlatformStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

/** Signed requests through HttpClient.post to the stand-in server, and BaseHttpCallback's reading of replies. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private PlatformStubServer server;
    private Application app;
    private Object[] result;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MAppConfig.initConfig(app);
        SdkStore.setAppKey(app, "demo_app_key");
        // Reset so that no tag left by another test is sent.
        HttpClient.sdkTag = "";
        server = new PlatformStubServer("demo_app_key").start();
        // The tests expect ApiUrls.INIT_CONFIG_URL to reach this server once the property is set.
        // stop clears the property before the server goes down.
        System.setProperty("sdk.server", server.baseUrl());
    }

    @After
    public void stop() {
        System.clearProperty("sdk.server");
        server.stop();
    }

    /** Posts and waits for BaseHttpCallback: {"data", HttpResponse} or {"error", code, msg}. */
    private Object[] post(String url, HashMap<String, String> params) throws InterruptedException {
        result = null;
        HttpClient.post(url, params, new BaseHttpCallback() {
            public void handleError(int code, String msg) { result = new Object[]{"error", code, msg}; }
            public void onDataReceived(HttpResponse r) { result = new Object[]{"data", r}; }
        });
        // Each round idles the main looper so that callbacks posted to it can run. At most 1000
        // rounds of 5 ms gives about five seconds, after which null is returned and the caller's
        // assertions fail.
        for (int i = 0; i < 1000 && result == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return result;
    }

    @Test
    public void signedPostIsAnsweredAndTamperedOneRefused() throws Exception {
        HashMap<String, String> params = RequestUrlBuilder.addSignedParams(app, new HashMap<>());
        assertEquals("1001", params.get("app_id"));
        assertEquals("100", params.get("cch_id"));
        Object[] r = post(ApiUrls.INIT_CONFIG_URL, params);
        assertEquals("data", r[0]);
        HttpResponse response = (HttpResponse) r[1];
        assertEquals(200, response.statusCode);
        assertEquals("1001", new JSONObject(response.body).getString("sdk_app_id"));
        assertEquals(response.data, response.content);

        params = RequestUrlBuilder.addSignedParams(app, new HashMap<>());
        // The value changes after signing, so the server's check fails with code 1003. This shows
        // that cch_id is covered by the signature.
        params.put("cch_id", "185");
        r = post(ApiUrls.INIT_CONFIG_URL, params);
        assertEquals(1003, r[1]);
        assertEquals("签名错误", r[2]);
    }

    @Test
    public void badJsonAndHttpFailureBecomeErrorCodes() throws Exception {
        // The base path answers with a body that BaseHttpCallback cannot parse, and /missing gives
        // a 404 whose message carries the failure prefix. A URL that cannot be requested at all
        // gives code 0.
        Object[] r = post(server.baseUrl() + "/", new HashMap<>());
        assertEquals(BaseHttpCallback.PARSE_ERROR_CODE, r[1]);
        r = post(ApiUrls.INIT_CONFIG_URL + "/missing", new HashMap<>());
        assertEquals(404, r[1]);
        assertTrue(((String) r[2]).startsWith("网络请求失败:"));
        r = post("", new HashMap<>());
        assertEquals(0, r[1]);
    }
}
