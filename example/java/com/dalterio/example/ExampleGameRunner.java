/*
 * Starts a local stub server, points the SDK at it through the sdk.server system property, and
 * launches the example activity under Robolectric. It then polls the main looper for up to ten
 * seconds. On each pass it logs any change in the visible dialog, taps confirm on the user
 * agreement dialog, and passes once the login dialog shows.
 */
package com.dalterio.example;


import android.app.Dialog;

import com.dalterio.msdk.BehindSignatureCheck;
import com.dalterio.stubserver.PlatformStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Runs the example game under Robolectric against the stand-in server until the login page shows. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRunner {

    @Test
    public void run() throws Exception {
        // The server is started before its address is read, so baseUrl() reports the address it is
        // actually listening on.
        PlatformStubServer server = new PlatformStubServer("demo_app_key").start();
        System.setProperty("sdk.server", server.baseUrl());
        System.out.println("[run] stand-in server at " + server.baseUrl());
        BehindSignatureCheck.entry();
        try {
            Robolectric.buildActivity(ExampleGameActivity.class).setup();
            String shown = "";
            // Deadline of 10,000 ms with a 10 ms sleep per pass, so at most about a thousand
            // polls; idleMainLooper runs main-thread work that background threads have posted in
            // the meantime.
            for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                ShadowLooper.idleMainLooper();
                Dialog d = ShadowDialog.getLatestDialog();
                // An absent or dismissed dialog maps to "", so the change log also records when a
                // dialog closes.
                String name = d == null || !d.isShowing() ? "" : d.getClass().getSimpleName();
                if (!name.equals(shown)) {
                    System.out.println("[run] dialog shown: " + name);
                    shown = name;
                }
                if (name.equals("UserProtocolDialog")) {
                    System.out.println("[run] the player agrees to the user agreement");
                    // The confirm button id is looked up by resource name at runtime; the click
                    // repeats on each pass for as long as the dialog stays showing.
                    d.findViewById(d.getContext().getResources().getIdentifier("rsdk_user_protocol_tv_confirm", "id", d.getContext().getPackageName())).performClick();
                }
                if (name.equals("LoginDialog")) {
                    System.out.println("[run] the login page shows: done");
                    return;
                }
            }
            // Reached only when the deadline passes without the login dialog ever showing.
            throw new AssertionError("the login page did not show");
        } finally {
            // Runs on both pass and failure, so later tests in the same JVM neither inherit the
            // property nor find the port still held.
            System.clearProperty("sdk.server");
            server.stop();
        }
    }
}
