/*
 * Drives TrackFacade's reporting calls under Robolectric against a local PlatformStubServer. It
 * checks what reaches the server's event endpoint by decoding each request's Base64 data parameter
 * into the matching protobuf record. setUp starts the server, points the sdk.server system
 * property at it and seeds the app key and uid 10001, and tearDown undoes those. Most tests call
 * activate first, because the other tracked events are checked only after an accepted activation.
 * awaitEvent and await poll the server's recorded requests while idling the main looper, so that
 * work posted there can run. The offline-cache tests point sdk.server at a closed port and read
 * the encrypted track.config file back through CryptoEngine, to see records cached, replayed and
 * removed.
 */
package com.dalterio.module.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.module.trackcore.TrackReporter;
import com.dalterio.module.trackcore.bean.DeviceActiveOuterClass.DeviceActiveV15;
import com.dalterio.module.trackcore.bean.GyroOuterClass.Gyro;
import com.dalterio.module.trackcore.bean.RoleOuterClass.Role;
import com.dalterio.module.trackcore.bean.Roletask.RoleTask;
import com.dalterio.module.trackcore.bean.SdkDotOuterClass.SdkDot;
import com.dalterio.module.trackcore.bean.SdkRunErrOuterClass.SdkRunErr;
import com.dalterio.module.trackcore.bean.SdkRunLogOuterClass.SdkRunLog;
import com.dalterio.module.trackcore.bean.TomorrowLoginLogClass.TomorrowLgoinLog;
import com.dalterio.module.trackcore.settings.TrackPrefs;
import com.dalterio.module.trackcore.util.CryptoEngine;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.stubserver.PlatformStubServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Tracking jobs through TrackFacade against the stand-in server's /v1/event-data/do. */
@RunWith(RobolectricTestRunner.class)
public class TrackFacadeTest {

    private Application app;
    /**
     * A new server is started in setUp and stopped in tearDown, so recorded events never carry
     * over from one test to the next.
     */
    private PlatformStubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is built with the app key it checks signatures against, so a request signed
        // with any other key is refused, as wrongAppKeySignIsRefusedAndCached expects.
        server = new PlatformStubServer("demo_app_key").start();
        // The code under test takes its server base URL from this property, and the cache tests
        // later switch it to a closed port and back.
        System.setProperty("sdk.server", server.baseUrl());
        // Saves the app key from the app's config, so that activate can sign with
        // SdkStore.getAppKey(app).
        SdkStore.setAppKey(app, MAppConfig.initConfig(app).getApp_key());
        // Role and tomorrow-login records carry this uid, which the tests assert as the number
        // 10001.
        SdkConfig.uid = "10001";
    }

    @After
    public void tearDown() {
        // Static fields and system properties outlive a test in this JVM, so each one set in setUp
        // is reset here.
        System.clearProperty("sdk.server");
        SdkConfig.uid = null;
        server.stop();
    }

    /** What MsdkManager.reportInitAndStart does: OAID step, then activation with the app's ids. */
    private Map<String, String> activate(String appKey) throws Exception {
        // initActive is handed to the OAID step as its callback instead of being called directly,
        // so the activation record is built after that step has stored its value.
        TrackFacade.initOaid(app, () -> TrackFacade.initActive(app, SdkStore.getAppId(app),
                SdkStore.getCchId(app), SdkStore.getMdId(app), appKey, false));
        return awaitEvent("active");
    }

    private Map<String, String> awaitEvent(String event) {
        // A one-element array lets the lambda record the match, because captured locals must be
        // effectively final.
        Map<String, String>[] found = new Map[1];
        await(() -> {
            // Every poll scans all requests and keeps the last match, so an event sent more than
            // once yields its latest request.
            for (Map<String, String> p : server.eventRequests()) {
                if (p.get("event").equals(event)) found[0] = p;
            }
            return found[0] != null;
        }, event + " in " + server.events());
        return found[0];
    }

    private static void await(BooleanSupplier done, String what) {
        // The budget is five seconds, and fail throws, which ends the loop at that point.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // Runs the tasks posted to Robolectric's paused main looper, which would otherwise
            // never run, and then sleeps 10 ms so background HTTP threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private static byte[] data(Map<String, String> p) {
        // Each event request carries its protobuf record Base64-encoded in the data parameter.
        return Base64.getDecoder().decode(p.get("data"));
    }

    /** The offline cache file as stored ("" when absent). */
    private String raw() {
        try {
            // Failed posts are kept in this file under the app's files directory.
            File f = new File(app.getFilesDir(), "rastar_track/track.config");
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The offline cache file read back through CryptoEngine. */
    private String cache() {
        return CryptoEngine.decrypt(raw(), "track.config");
    }

    @Test
    public void initReportsSignedActivationWithDeviceRecord() throws Exception {
        // Activation is signed with the app's own key, so the server accepts it and records an
        // active event.
        Map<String, String> p = activate(SdkStore.getAppKey(app));
        // Activation requests declare version 1.5, which matches the DeviceActiveV15 record
        // decoded next.
        assertEquals("1.5", p.get("ver"));
        DeviceActiveV15 rec = DeviceActiveV15.parseFrom(data(p));
        // The app, channel and media ids come from the config values that activate reads from
        // SdkStore.
        assertEquals(1001, rec.getBasic().getAppId());
        assertEquals(100, rec.getBasic().getCchId());
        assertEquals(1, rec.getBasic().getMdId());
        assertEquals(DeviceIdProvider.getInstance().getDeviceId(app), rec.getBasic().getDeviceId());
        assertEquals(app.getPackageName(), rec.getPackageName());
        // no OAID provider can start: "0" is stored and sent
        assertEquals("0", rec.getOaid());
        // Activation also stores a 32-character run id, and later run logs and errors must carry
        // it.
        assertEquals(32, TrackPrefs.getSdkRunId(app).length());
    }

    @Test
    public void runLogReachesServerWithRunId() throws Exception {
        activate(SdkStore.getAppKey(app));
        TrackFacade.runLog(app, "login_success");
        SdkRunLog log = SdkRunLog.parseFrom(data(awaitEvent("sdkRuning")));
        assertEquals("login_success", log.getAction());
        // The run log is tied to this run by the run id that TrackPrefs holds.
        assertEquals(TrackPrefs.getSdkRunId(app), log.getRunId());
    }

    @Test
    public void runErrorReachesServer() throws Exception {
        activate(SdkStore.getAppKey(app));
        TrackFacade.logError(app, "pay", "order failed");
        SdkRunErr err = SdkRunErr.parseFrom(data(awaitEvent("sdkRunError")));
        assertEquals("pay", err.getAction());
        assertEquals("order failed", err.getErrMsg());
        assertEquals(TrackPrefs.getSdkRunId(app), err.getRunId());
    }

    @Test
    public void nodeLogReachesServer() throws Exception {
        activate(SdkStore.getAppKey(app));
        TrackFacade.nodeLog(app, "login_click");
        assertEquals("login_click", SdkDot.parseFrom(data(awaitEvent("sdkDot"))).getNode());
    }

    private static HashMap<String, String> role() {
        HashMap<String, String> m = new HashMap<>();
        m.put("roleId", "r1");
        m.put("roleName", "Hero");
        m.put("roleLevel", "12");
        m.put("serverId", "s1");
        m.put("serverName", "One");
        m.put("partyName", "Guild");
        m.put("vip", "3");
        return m;
    }

    @Test
    public void roleEventsReachServer() throws Exception {
        activate(SdkStore.getAppKey(app));
        HashMap<String, String> m = role();
        // timeCreate is given in seconds, and the record holds milliseconds, so 1700000000 becomes
        // 1700000000000.
        m.put("timeCreate", "1700000000");
        TrackFacade.roleAction(app, "create", m);
        Role r = Role.parseFrom(data(awaitEvent("role")));
        // The create action maps to action value 1.
        assertEquals(1, r.getActionValue());
        assertEquals(10001, r.getUid());
        assertEquals("Hero", r.getRoleName());
        // String fields are parsed into numbers: roleLevel "12" becomes 12 and vip "3" becomes 3.
        assertEquals(12, r.getRoleLevel());
        assertEquals(3, r.getVipLevel());
        assertEquals(1700000000000L, r.getCreateTime());
        assertEquals("s1", r.getRealServerId());

        // the game's other role actions map to their own action values
        for (String action : new String[]{"enter", "up_level", "update"}) {
            // Each of the other three actions gets a fresh map without timeCreate.
            TrackFacade.roleAction(app, action, role());
        }
        // Four role events in all: the create above plus these three.
        await(() -> server.events().stream().filter("role"::equals).count() == 4, "four role events");
        java.util.Set<Integer> actions = new java.util.HashSet<>();
        for (Map<String, String> p : server.eventRequests()) {
            if (p.get("event").equals("role")) actions.add(Role.parseFrom(data(p)).getActionValue());
        }
        // create, enter, up_level and update together cover action values 0 to 3; the set does not
        // fix which of the other three actions gets which value.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(0, 1, 2, 3)), actions);
    }

    @Test
    public void roleTaskReachesServer() throws Exception {
        activate(SdkStore.getAppKey(app));
        HashMap<String, String> m = role();
        m.put("task_parent_id", "p1");
        m.put("gameTaskId", "t1");
        m.put("gameTaskName", "Slay");
        m.put("coast_time", "30");
        // roleTaskAction is the one call here that takes no context.
        TrackFacade.roleTaskAction(m);
        RoleTask t = RoleTask.parseFrom(data(awaitEvent("roleTask")));
        assertEquals("t1", t.getTaskId());
        assertEquals("Slay", t.getTaskName());
        // coast_time "30" arrives as 30, roleLevel "12" arrives as a long, and the server name is
        // taken from serverName.
        assertEquals(30, t.getCoastTime());
        assertEquals(12L, t.getRoleLevel());
        assertEquals("One", t.getRealServerName());
    }

    @Test
    public void gyroscopeReachesServer() throws Exception {
        activate(SdkStore.getAppKey(app));
        TrackFacade.gyroscope("0.1,0.2,0.3");
        assertEquals("0.1,0.2,0.3", Gyro.parseFrom(data(awaitEvent("gyroChange"))).getXyz());
    }

    @Test
    public void initDeviceResendsDeviceRecord() throws Exception {
        Map<String, String> active = activate(SdkStore.getAppKey(app));
        TrackFacade.initDevice(app);
        // initDevice sends the same device record as activation, under the cacheDeviceInfo event,
        // and protobuf equality compares every field.
        assertEquals(DeviceActiveV15.parseFrom(data(active)),
                DeviceActiveV15.parseFrom(data(awaitEvent("cacheDeviceInfo"))));
    }

    @Test
    public void tomorrowLoginReachesServer() throws Exception {
        activate(SdkStore.getAppKey(app));
        // Sent through TrackReporter directly; the uid is passed as a string and the record holds
        // it as a number.
        TrackReporter.reportTomorrowLogin("10001", "player", "{}");
        TomorrowLgoinLog log = TomorrowLgoinLog.parseFrom(data(awaitEvent("tomorrow_login")));
        assertEquals(10001, log.getUid());
        assertEquals("player", log.getUname());
    }

    @Test
    public void helpIdLookupHandsBackId() throws Exception {
        // as the login views ask for it
        String[] id = new String[1];
        // Here reportError fetches an id over HTTP and hands the response to the callback instead
        // of posting an event, so no activation is needed first.
        TrackFacade.reportError(app, new BaseHttpCallback() {
            @Override
            public void onDataReceived(HttpResponse response) throws JSONException {
                // On success the callback records the status code and the id field of the JSON
                // body, so a 200 answer with id 1001 reads "200 1001".
                id[0] = response.statusCode + " " + new JSONObject(response.body).getString("id");
            }

            @Override
            public void handleError(int code, String msg) {
                // Errors are recorded as well, so a failure shows up in the assertEquals message
                // instead of as a timeout.
                id[0] = "error " + code + " " + msg;
            }
        });
        await(() -> id[0] != null, "help id");
        assertEquals("200 1001", id[0]);
    }

    @Test
    public void responseFormatErrorIsReported() {
        TrackFacade.responseFormatError(app, "E_LOGIN_FORMAT");
        // The code is looked for in the server's list of format errors, not among its events.
        await(() -> server.formatErrors().contains("E_LOGIN_FORMAT"), "format error");
    }

    @Test
    public void failedPostIsCachedThenReplayedAndRemoved() throws Exception {
        activate(SdkStore.getAppKey(app));
        // From here on, posts fail to connect, which sends the record to the offline cache.
        pointAtClosedPort();
        TrackFacade.runLog(app, "pay");
        // The test polls the decrypted cache because caching happens off the test thread.
        await(() -> cache().contains("sdkRuning"), "cached run log");
        JSONObject file = new JSONObject(cache());
        // The cache is a JSON object with one entry per record; its single entry holds the run log
        // protobuf, Base64-encoded, under sdkRunLogInfoStr.
        JSONObject rec = file.getJSONObject(file.keys().next());
        assertEquals(1, file.length());
        // The stored file must show neither the event name nor a line break in clear text; the raw
        // text serves as the failure message.
        assertFalse(raw(), raw().contains("sdkRuning") || raw().contains("\n"));
        assertEquals("pay", SdkRunLog.parseFrom(Base64.getDecoder().decode(rec.getString("sdkRunLogInfoStr"))).getAction());

        // Back to the live server: the next successful post sets off the replay of the cached run
        // log.
        System.setProperty("sdk.server", server.baseUrl());
        TrackFacade.nodeLog(app, "pay_click");
        // The replayed record carries the first action, pay, and not the new node log.
        assertEquals("pay", SdkRunLog.parseFrom(data(awaitEvent("sdkRuning"))).getAction());
        await(() -> cache().isEmpty(), "cache emptied after replay");
    }

    private static void pointAtClosedPort() throws Exception {
        // Binds a free ephemeral port and releases it when the block closes, so connections to
        // that address are refused unless something else takes the port.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("sdk.server", "http://127.0.0.1:" + s.getLocalPort());
        }
    }

    @Test
    public void replayedRecordTheServerAlreadyHasIsDropped() throws Exception {
        server.setDeviceCheck(true);
        activate(SdkStore.getAppKey(app));
        TrackFacade.runLog(app, "pay");
        awaitEvent("sdkRuning");
        pointAtClosedPort();
        // A second identical pay run log fails to send and is cached, while the server already
        // holds the first one.
        TrackFacade.runLog(app, "pay");
        await(() -> cache().contains("sdkRuning"), "cached run log");
        System.setProperty("sdk.server", server.baseUrl());
        TrackFacade.nodeLog(app, "pay_click");
        // the stand-in answers 202 to the same record again; the replay drops it
        await(() -> cache().isEmpty(), "cache emptied on 202");
        // Only the first pay run log was recorded; the replayed copy was not counted as a new
        // event.
        assertEquals(1, server.events().stream().filter("sdkRuning"::equals).count());
    }

    @Test
    public void serverClockOffsetStampsRequests() throws Exception {
        // The server's clock is set one hour ahead of the local clock.
        server.setClockOffset(3_600_000L);
        Map<String, String> p = activate(SdkStore.getAppKey(app));
        // tm is in seconds with the server offset applied, so a local 1700000000000 ms gives
        // 1700003600, and 60 seconds of slack covers the test's run time.
        long expected = (System.currentTimeMillis() + 3_600_000L) / 1000;
        assertTrue(p.get("tm"), Math.abs(Long.parseLong(p.get("tm")) - expected) < 60);
    }

    @Test
    public void wrongAppKeySignIsRefusedAndCached() throws Exception {
        // The same flow as activate, but signed with a key the server was not started with.
        TrackFacade.initOaid(app, () -> TrackFacade.initActive(app, SdkStore.getAppId(app),
                SdkStore.getCchId(app), SdkStore.getMdId(app), "other_key", false));
        // the stand-in answers 1003 to the wrong signature; that code caches the record
        await(() -> cache().contains("\"active\""), "cached activation");
        // The refused activation never appears among the accepted events.
        assertTrue(server.events().isEmpty());
    }

    @Test
    public void unknownDeviceCodeResendsDeviceThenRetries() throws Exception {
        activate(SdkStore.getAppKey(app));
        server.setDeviceCheck(true); // the server has not seen this device's activation
        TrackFacade.runLog(app, "login");
        // When the server does not know the device, the tracker first resends the device record.
        awaitEvent("cacheDeviceInfo");
        // The run log is held back until the device record has gone, instead of being sent
        // alongside it.
        assertFalse(server.events().contains("sdkRuning"));
        // Moving the main looper clock forward one second releases the delayed retry of the run
        // log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("login", SdkRunLog.parseFrom(data(awaitEvent("sdkRuning"))).getAction());

        // 202 (already received) drops the record instead of caching it
        TrackFacade.nodeLog(app, "dup");
        awaitEvent("sdkDot");
        // The same node log a second time, which the server treats as a repeat.
        TrackFacade.nodeLog(app, "dup");
        TrackFacade.runLog(app, "after");
        // accepted so far: active, cacheDeviceInfo, sdkRuning, sdkDot, sdkRuning
        await(() -> server.events().size() == 5, "run log after the duplicate");
        // Extra idling lets any caching of the duplicate finish before the cache is checked.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The duplicate node log must not be in the cache; the cache text serves as the failure
        // message.
        assertFalse(cache(), cache().contains("sdkDot"));
    }
}
