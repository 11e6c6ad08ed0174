package com.dalterio.module.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.stubserver.PlatformStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Game update: UpdateUtils.showUpdateDialog downloading a package from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static final String URL = "https://gamesdk.example/sdk/v1/download/game_v2.apk";
    private PlatformStubServer server;
    private Activity activity;
    private File target;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new PlatformStubServer("demo_app_key").start();
        System.setProperty("sdk.server", server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = activity.getExternalFilesDir(null) != null ? activity.getExternalFilesDir(null) : activity.getFilesDir();
        target = new File(dir, "game_v2.apk");
        target.delete();
        ShadowDialog.reset();
    }

    @After
    public void tearDown() {
        System.clearProperty("sdk.server");
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private View view(Dialog d, String id) {
        return d.findViewById(ResourceUtils.getIdResource(id, activity));
    }

    private static Dialog latest() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void updateOnMobileDataAsksThenDownloadsAndInstalls() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        UpdateUtils.showUpdateDialog(activity, false, URL, "1. 新版本", () -> calls.add("dismissed"));
        Dialog d = latest();
        assertEquals("1. 新版本", ((TextView) view(d, "rsdk_common_u_content_tv")).getText().toString());
        assertEquals(View.VISIBLE, view(d, "rsdk_common_u_cancel_btn").getVisibility());
        view(d, "rsdk_common_u_confirm_btn").performClick();
        Dialog tips = latest();
        assertNotSame(d, tips);
        assertEquals(activity.getString(ResourceUtils.getStringResource("rsdk_common_not_wifi_type_download_tips", activity)),
                ((TextView) view(tips, "rsdk_common_tl_content_tv")).getText().toString());
        view(tips, "rsdk_common_tl_confirm").performClick();
        assertEquals(View.VISIBLE, view(d, "rsdk_common_u_loading_rl").getVisibility());
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(activity.getPackageName() + ".rastar.fileprovider", install.getData().getAuthority());
        assertArrayEquals(PlatformStubServer.packageBytes("game_v2.apk"), Files.readAllBytes(target.toPath()));
        assertEquals(100, ((ProgressBar) view(d, "rsdk_common_u_loading_pb")).getProgress());
        assertEquals("100KB/100KB", ((TextView) view(d, "rsdk_common_u_process_tv")).getText().toString());
        assertEquals(View.VISIBLE, view(d, "rsdk_common_u_normal_rl").getVisibility());
        view(d, "rsdk_common_u_cancel_btn").performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(d.isShowing());
        assertEquals("[dismissed]", calls.toString());
    }

    @Test
    public void forcedUpdateOnWifiRetriesAFailedDownload() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        String missing = "https://gamesdk.example/sdk/v1/download/missing";
        UpdateUtils.showUpdateDialog(activity, true, missing, "", () -> calls.add("dismissed"));
        Dialog d = latest();
        assertEquals(View.GONE, view(d, "rsdk_common_u_cancel_btn").getVisibility());
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue("a forced update cannot be cancelled", d.isShowing());
        // On Wi-Fi the download starts at once; the server has no such package.
        view(d, "rsdk_common_u_confirm_btn").performClick();
        await(() -> ShadowDialog.getLatestDialog() != d);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals("游戏包下载异常，请重新下载！", ((TextView) view(retry, "rsdk_common_tl_content_tv")).getText().toString());
        assertEquals(View.VISIBLE, view(retry, "rsdk_common_tl_type2_ll").getVisibility());
        view(retry, "rsdk_common_tl_confirm2").performClick();
        await(() -> ShadowDialog.getLatestDialog() != retry);
        assertTrue(d.isShowing());
        assertTrue(calls.isEmpty());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // The file name comes from the URL's last segment, without special characters or "apk".
        assertEquals("game_v2.apk", UpdateUtils.buildFileName(activity, URL));
        assertEquals("v30.apk", UpdateUtils.buildFileName(activity, "v3.0"));
    }
}
