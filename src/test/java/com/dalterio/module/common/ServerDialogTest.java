/*
 * Each dialog test gets a fresh setup under Robolectric: a PlatformStubServer, a host Activity,
 * and cleared SdkConfig and ShadowDialog state. The server's base URL is published through the
 * sdk.server system property. The helpers advance the main looper until a condition holds, look up
 * views and strings by their rsdk_-prefixed names, click and press back on dialogs, and register
 * an account through ApiClient. startServer must run before any helper makes a request, and
 * stopServer clears the property and stops the server afterwards.
 */
package com.dalterio.module.common;

import android.app.*;
import android.view.*;
import android.widget.TextView;

import com.dalterio.framework.config.*;
import com.dalterio.framework.http.*;
import com.dalterio.framework.utils.*;
import com.dalterio.module.login.session.ApiClient;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.stubserver.PlatformStubServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared setup of the dialog tests: the stand-in server, a host Activity with the shipped config, looper helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerDialogTest {
    protected PlatformStubServer server;
    protected Activity activity;
    /**
     * Callback outcomes in arrival order; subclasses compare its toString, so only callbacks under
     * test should add to it.
     */
    protected final List<String> calls = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The server and SdkStore get the same app key, and register encodes its payload with that
        // key too.
        server = new PlatformStubServer("demo_app_key").start();
        // Cleared again in stopServer, so a later test never sees the address of a stopped server.
        System.setProperty("sdk.server", server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SJoyMSDK.getInstance().getAppConfig(activity);
        SdkStore.setAppKey(activity, "demo_app_key");
        // Reset after the setup calls above, so latest() cannot return a dialog left over from an
        // earlier test.
        SdkConfig.clear();
        ShadowDialog.reset();
    }

    @After
    public void stopServer() {
        System.clearProperty("sdk.server");
        server.stop();
    }

    /** Runs the main looper (and its clock) until done, for at most a few seconds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 10 ms of looper time plus 5 ms of real sleep: about 6 s on the
        // looper clock and at least 3 s of wall time, so replies from request threads can arrive
        // and then be dispatched on the main looper.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        // The condition is checked again after the loop, so one met on the last round still passes
        // and only a real timeout fails.
        Assert.assertTrue("timed out", done.getAsBoolean());
    }

    /** Registers an account (ApiClient, as RegisterPresenter): the reply's data, or the refusal. */
    protected String register(String name, String captToken) throws Exception {
        // The account JSON uses single-quoted keys and a fixed password, and is encoded with the
        // app key before it is submitted.
        String info = UrlSafeCodec.encodeUrlSafeWithKey("{vname:'" + name + "',pwd:'pw123456'}", "demo_app_key");
        // The one-slot array lets the anonymous callback hand back either the reply data or the
        // error message; the wait ends when the slot fills, so a reply whose data is null runs
        // into the timeout.
        final String[] out = new String[1];
        ApiClient.submitRegisterWithCaptcha(activity, new BaseHttpCallback() {
            public void onDataReceived(HttpResponse r) { out[0] = r.data; }
            public void handleError(int code, String msg) { out[0] = msg; }
        }, info, "1", captToken);
        await(() -> out[0] != null);
        return out[0];
    }

    protected static Dialog latest() {
        // Pending main-looper tasks run first, so a dialog that is posted rather than shown at
        // once is still found.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** The view with id rsdk_ + id. */
    protected View view(Dialog d, String id) {
        // Callers pass the name without its rsdk_ prefix, and the id is resolved by name at run
        // time through ResourceUtils.
        return d.findViewById(ResourceUtils.getIdResource("rsdk_" + id, activity));
    }

    protected String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    protected String str(String name) {
        // String resources follow the same naming rule: the rsdk_ prefix is added here.
        return activity.getString(ResourceUtils.getStringResource("rsdk_" + name, activity));
    }

    protected void click(Dialog d, String id) {
        // performClick returns false when the view has no click listener, and the id becomes the
        // failure message; the 500 ms looper advance lets work that the click posts with a delay
        // run.
        Assert.assertTrue(id, view(d, id).performClick());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    protected static void back(Dialog d) {
        // A full down and up pair is sent because Dialog acts on back only at key up, after it has
        // tracked the matching down.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }
}
