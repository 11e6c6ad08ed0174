/*
 * Checks the download flow of UpdateUtils.showUpdateDialog under Robolectric, using
 * ServerDialogTest's dialog, click and await helpers and an active network faked through the
 * ConnectivityManager shadow. On mobile data, confirming first shows a data-usage tips dialog; on
 * Wi-Fi the download starts at once. A finished download writes the package into the external
 * files directory and starts an install intent, while a failed one brings up a retry dialog over
 * the still-open update dialog.
 */
package com.dalterio.module.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.net.*;

import com.dalterio.module.common.ServerDialogTest;
import com.dalterio.stubserver.PlatformStubServer;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

/** Game update: UpdateUtils.showUpdateDialog downloading a package from the stand-in server. */
public class UpdateTest extends ServerDialogTest {

    private static final String URL = "https://gamesdk.example/sdk/v1/download/game_v2.apk";

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network that ConnectivityManager reports with a connected one of the
        // given type, so the dialog's Wi-Fi check sees that type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void updateOnMobileDataAsksThenDownloadsAndInstalls() throws Exception {
        // The file is named after the URL's last segment.
        File target = new File(activity.getExternalFilesDir(null), "game_v2.apk");
        // Deletes any file left from an earlier run, so the byte check below reads this download.
        target.delete();
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        UpdateUtils.showUpdateDialog(activity, false, URL, "1. 新版本", () -> calls.add("dismissed"));
        Dialog d = latest();
        click(d, "common_u_confirm_btn");
        Dialog tips = latest();
        assertEquals(str("common_not_wifi_type_download_tips"), text(tips, "common_tl_content_tv"));
        click(tips, "common_tl_confirm");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The install intent uses the view action, the APK MIME type and a content URI whose
        // authority is the app's file provider.
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive " + activity.getPackageName() + ".rastar.fileprovider",
                install.getAction() + " " + install.getType() + " " + install.getData().getAuthority());
        // The saved file must match the server's package bytes exactly.
        assertArrayEquals(PlatformStubServer.packageBytes("game_v2.apk"), Files.readAllBytes(target.toPath()));
        // When the download is done, the progress text shows the full size against itself.
        assertEquals("100KB/100KB", text(d, "common_u_process_tv"));
        // Cancelling after completion closes the non-forced dialog and runs the dismiss callback
        // exactly once.
        click(d, "common_u_cancel_btn");
        assertFalse(d.isShowing());
        assertEquals("[dismissed]", calls.toString());
    }

    @Test
    public void forcedUpdateOnWifiRetriesAFailedDownload() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        UpdateUtils.showUpdateDialog(activity, true, "https://gamesdk.example/sdk/v1/download/missing", "", () -> calls.add("dismissed"));
        Dialog d = latest();
        // Back is ignored while a forced update is showing.
        back(d);
        assertTrue("a forced update cannot be cancelled", d.isShowing());
        // On Wi-Fi the download starts at once: no such package.
        click(d, "common_u_confirm_btn");
        // Waits until the error dialog has replaced the update dialog as the latest dialog.
        await(() -> ShadowDialog.getLatestDialog() != d);
        Dialog retry = latest();
        assertEquals("游戏包下载异常，请重新下载！", text(retry, "common_tl_content_tv"));
        // Retry closes the error dialog, leaves the forced update dialog up, and never runs the
        // dismiss callback.
        click(retry, "common_tl_confirm2");
        await(() -> ShadowDialog.getLatestDialog() != retry);
        assertTrue(d.isShowing());
        assertTrue(calls.isEmpty());
    }
}
