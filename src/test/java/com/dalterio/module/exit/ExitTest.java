package com.dalterio.module.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.config.UrlConstants;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.exit.config.ExitConfig;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.module.user.UserManager;
import com.dalterio.stubserver.PlatformStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The exit flow: the server's init config picks the dialog that the exit call shows. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    private PlatformStubServer server;
    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    private final RSActionCallback exit = new RSActionCallback() {
        public void onSuccess(Bundle b) { calls.add("exit"); }
        public void onCancel(String msg) { calls.add("cancel " + msg); }
        public void onFailed(String msg) { calls.add("failed " + msg); }
    };

    @Before
    public void setUp() throws Exception {
        server = new PlatformStubServer("demo_app_key").start();
        System.setProperty("sdk.server", server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SJoyMSDK.getInstance().getAppConfig(activity);
        SdkStore.setAppKey(activity, "demo_app_key");
        ExitConfig.reset();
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

    /**
     * The init config as SdkController.init fetches it (UserManager), then ExitManager.show2 as
     * SdkController.exitGame calls it.
     */
    private Dialog initThenExit(JSONObject payload) throws Exception {
        server.setExitPayload(payload);
        final String[] init = new String[1];
        UserManager.getInstance().init(activity, new RSResultCallback() {
            public void onSuccess(Bundle b) { init[0] = "ok"; }
            public void onFail(String msg) { init[0] = msg; }
        });
        await(() -> init[0] != null);
        assertEquals("ok", init[0]);
        ShadowDialog.reset();
        new ExitManager(activity).show2(exit);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private View view(Dialog d, String id) {
        return d.findViewById(ResourceUtils.getIdResource(id, activity));
    }

    private void click(Dialog d, String id) {
        assertTrue(id, view(d, id).performClick());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static JSONObject button(String title, String url) throws Exception {
        return new JSONObject().put("title", title).put("url", url).put("image_url", "http://127.0.0.1:1/i.png");
    }

    @Test
    public void simpleExitDialogWhenNoMarketingConfig() throws Exception {
        Dialog d = initThenExit(new JSONObject().put("type", ""));
        assertTrue(d.isShowing());
        click(d, "rsdk_btn_exit_continue_game");
        assertFalse(d.isShowing());
        d = initThenExit(new JSONObject().put("type", ""));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        d = initThenExit(new JSONObject().put("type", ""));
        click(d, "rsdk_btn_exit_confirm_exit");
        assertEquals("[cancel 取消退出！, cancel 取消退出！, exit]", calls.toString());
    }

    @Test
    public void bannerExitDialogOpensItsPagesAndExits() throws Exception {
        String banner = server.baseUrl() + "/sdk/v1/page/banner";
        Dialog d = initThenExit(new JSONObject().put("type", "1").put("banner_url", server.baseUrl() + "/b.png")
                .put("banner_link", banner).put("button_one", button("礼包", ""))
                .put("button_two", button("论坛", "")).put("button_three", button("会员", banner + "/vip")));
        assertEquals(View.VISIBLE, view(d, "rsdk_exit_n_function_ll").getVisibility());
        assertEquals("礼包", ((TextView) view(d, "rsdk_exit_n_function_one_tv")).getText().toString());
        click(d, "rsdk_exit_n_banner_img");
        click(d, "rsdk_exit_n_function_one_rl");
        click(d, "rsdk_exit_n_function_two_rl");
        click(d, "rsdk_exit_n_function_three_ll");
        List<String> opened = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(CommonWebActivity.class.getName(), i.getComponent().getClassName());
            opened.add(i.getStringExtra("webUrl"));
        }
        assertEquals(List.of(banner + "/vip", UrlConstants.LT_URL, UrlConstants.GF_URL, banner), opened);
        assertTrue(d.isShowing());
        click(d, "rsdk_exit_n_continue_btn");
        assertFalse(d.isShowing());

        // Without all three titles the function row hides; exit reports success.
        d = initThenExit(new JSONObject().put("type", "1").put("banner_url", server.baseUrl() + "/b.png")
                .put("banner_link", banner).put("button_one", button("礼包", "")));
        assertEquals(View.GONE, view(d, "rsdk_exit_n_function_ll").getVisibility());
        click(d, "rsdk_exit_n_exit_btn");
        assertEquals("[cancel 取消退出！, exit]", calls.toString());

        // No banner link: the simple dialog instead.
        d = initThenExit(new JSONObject().put("type", "1").put("banner_url", server.baseUrl() + "/b.png"));
        assertTrue(view(d, "rsdk_btn_exit_confirm_exit") != null);
    }

    @Test
    public void gameListExitDialogAndUnknownType() throws Exception {
        JSONObject game = new JSONObject().put("title", "t").put("url", "u").put("image_url", "i")
                .put("icon_url", "").put("tag", server.baseUrl() + "/sdk/v1/page/game");
        Dialog d = initThenExit(new JSONObject().put("type", "2").put("extra_button_one", game)
                .put("extra_button_two", game).put("extra_button_three", game));
        assertTrue(view(d, "rsdk_exit_r_game_one_rl") != null);
        click(d, "rsdk_exit_r_game_two_rl");
        assertEquals(CommonWebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(d, "rsdk_exit_r_continue_btn");
        assertFalse(d.isShowing());
        d = initThenExit(new JSONObject().put("type", "2").put("extra_button_one", game)
                .put("extra_button_two", game).put("extra_button_three", game));
        click(d, "rsdk_exit_r_exit_btn");
        assertEquals("[cancel 取消退出！, exit]", calls.toString());

        // A payload type the SDK does not know: the simple dialog.
        d = initThenExit(new JSONObject().put("type", "9"));
        click(d, "rsdk_btn_exit_confirm_exit");
        assertEquals("[cancel 取消退出！, exit, exit]", calls.toString());
    }
}
