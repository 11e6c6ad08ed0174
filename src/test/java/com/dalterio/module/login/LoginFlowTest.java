package com.dalterio.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.msdk.core.MsdkManager;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.stubserver.PlatformStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The login dialog's jobs, driven through its real pages against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private PlatformStubServer server;
    private Activity activity;
    private final LoginManager manager = LoginManager.getInstance();
    private String result;
    private Bundle bundle;

    private final RSActionCallback callback = callback("");
    private final RSActionCallback switchCallback = callback("switch ");

    private RSActionCallback callback(final String tag) {
        return new RSActionCallback() {
            public void onSuccess(Bundle b) { bundle = b; result = tag + "ok"; }
            public void onCancel(String m) { result = tag + "cancel"; }
            public void onFailed(String m) { result = tag + "fail:" + m; }
        };
    }

    @Before
    public void setUp() throws Exception {
        server = new PlatformStubServer("demo_app_key").start();
        System.setProperty("sdk.server", server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MsdkManager.appContext = activity;
        MAppConfig.initConfig(activity);
        SdkStore.setAppKey(activity, "demo_app_key");
        SdkConfig.clear();
        manager.dismissAllDialogs();
    }

    @After
    public void tearDown() {
        manager.dismissAllDialogs();
        System.clearProperty("sdk.server");
        server.stop();
    }

    /** Runs the main looper (simulated time) until the condition holds, within a few real seconds. */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(3);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private <T extends View> T view(String id) {
        Dialog d = manager.getLoginDialog();
        T v = d.findViewById(ResourceUtils.getIdResource(id, activity));
        assertNotNull(id, v);
        return v;
    }

    private void type(String id, String text) {
        this.<TextView>view(id).setText(text);
    }

    private void click(String id) {
        assertTrue(id, view(id).performClick());
    }

    private void awaitPage(String id) throws InterruptedException {
        await(() -> manager.getLoginDialog().findViewById(ResourceUtils.getIdResource(id, activity)) != null);
    }

    @Test
    public void phoneLoginWithSmsCode() throws Exception {
        manager.login(activity, callback);
        awaitPage("rsdk_user_main_login_user_name_et");
        type("rsdk_user_main_login_user_name_et", "13800138000");
        click("rsdk_user_main_login_ra_agree_ibtn");
        click("rsdk_user_main_login_next_btn");
        await(() -> PlatformStubServer.smsCode("13800138000") != null
                && manager.getLoginDialog().findViewById(ResourceUtils.getIdResource("rsdk_authcode_layout_ed", activity)) != null);
        WelcomeDialog before = manager.verifyDialog;
        type("rsdk_authcode_layout_ed", PlatformStubServer.smsCode("13800138000"));
        // The welcome banner shows the masked phone, without the switch button; the game hears
        // of the login once it has gone.
        await(() -> manager.verifyDialog != before && manager.verifyDialog.isShowing());
        assertEquals("138****8000", text(manager.verifyDialog, "rsdk_user_wl_user_msg"));
        assertEquals(View.GONE, visibility(manager.verifyDialog, "rsdk_user_wl_user_switch"));
        assertEquals(null, result);
        awaitResult();
        assertFalse(manager.verifyDialog.isShowing());
        assertEquals("ok", result);
        assertEquals("13800138000", bundle.getString("vname"));
        assertFalse(manager.getLoginDialog().isShowing());
        assertTrue(manager.isLoggedIn());
    }

    private void awaitResult() throws InterruptedException {
        await(() -> result != null);
    }

    /** Home page -> register page -> a new account (signed in by the register reply). */
    private void register(String name, String pwd) throws InterruptedException {
        click("rsdk_user_main_login_btn2_n3");
        awaitPage("rsdk_user_ra_name_et");
        type("rsdk_user_ra_name_et", name);
        type("rsdk_user_ra_pwd_et", pwd);
        click("rsdk_user_ra_agree_ibtn");
        click("rsdk_user_ra_register_btn");
        awaitResult();
    }

    @Test
    public void registerNewAccount() throws Exception {
        manager.login(activity, callback);
        awaitPage("rsdk_user_main_login_btn2_n3");
        register("Newbie01", "secret1");
        assertEquals("ok", result);
        assertEquals("newbie01", bundle.getString("vname"));
        assertFalse(manager.getLoginDialog().isShowing());
    }

    @Test
    public void wrongPasswordRefusedWithServerMessage() throws Exception {
        server.addAccount("alice", "right-pw");
        manager.login(activity, callback);
        awaitPage("rsdk_user_main_login_btn3_n3");
        click("rsdk_user_main_login_btn3_n3");
        awaitPage("rsdk_user_login_user_name_et");
        type("rsdk_user_login_user_name_et", "alice");
        type("rsdk_user_login_user_pwd_et", "wrong-pw");
        click("rsdk_user_login_login_btn");
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, result);
        assertTrue(manager.getLoginDialog().isShowing());
        assertFalse(manager.isLoggedIn());
    }

    private void accountLogin(String name, String pwd) throws InterruptedException {
        awaitPage("rsdk_user_login_user_name_et");
        type("rsdk_user_login_user_name_et", name);
        type("rsdk_user_login_user_pwd_et", pwd);
        click("rsdk_user_login_login_btn");
        awaitResult();
    }

    @Test
    public void findPasswordBySmsThenLoginWithNewPassword() throws Exception {
        server.addAccount("carol", "old-pw", "13900139000");
        manager.login(activity, callback);
        awaitPage("rsdk_user_main_login_btn3_n3");
        click("rsdk_user_main_login_btn3_n3");
        awaitPage("rsdk_user_login_tips_findpw_tv");
        click("rsdk_user_login_tips_findpw_tv");
        awaitPage("rsdk_user_fpm_name_et");
        type("rsdk_user_fpm_name_et", "carol");
        click("rsdk_user_fpm_confirm_account_btn");
        awaitPage("rsdk_pwd_verify_layout_ed");
        assertEquals("139****9000", this.<TextView>view("rsdk_user_pwd_verify_layout_phone_tv").getText().toString());
        type("rsdk_pwd_verify_layout_ed", PlatformStubServer.smsCode("13900139000"));
        awaitPage("rsdk_user_fps_confirm_btn");
        type("rsdk_user_fps_old_et", "new-pw");
        type("rsdk_user_fps_phone_pwd_et", "new-pw");
        click("rsdk_user_fps_confirm_btn");
        accountLogin("carol", "new-pw");
        assertEquals("ok", result);
        assertEquals("carol", bundle.getString("vname"));
    }

    private String text(Dialog d, String id) {
        return ((TextView) d.findViewById(ResourceUtils.getIdResource(id, activity))).getText().toString();
    }

    private int visibility(Dialog d, String id) {
        return d.findViewById(ResourceUtils.getIdResource(id, activity)).getVisibility();
    }

    /** The next game start after a login: the saved account signs in under a banner. */
    private WelcomeDialog startAgain(String name, String pwd) throws InterruptedException {
        manager.login(activity, callback);
        awaitPage("rsdk_user_main_login_btn2_n3");
        register(name, pwd);
        assertEquals("ok", result);
        result = null;
        WelcomeDialog first = manager.verifyDialog;
        manager.login(activity, callback);
        await(() -> manager.verifyDialog != first && manager.verifyDialog.isShowing());
        return manager.verifyDialog;
    }

    @Test
    public void savedAccountLogsInByItselfUnderBanner() throws Exception {
        WelcomeDialog banner = startAgain("bob1", "pw-b");
        assertEquals("bob1", text(banner, "rsdk_user_wl_user_msg"));
        assertEquals(View.VISIBLE, visibility(banner, "rsdk_user_wl_user_switch"));
        assertFalse(manager.getLoginDialog().isShowing());
        awaitResult();
        assertEquals("ok", result);
        assertEquals("bob1", bundle.getString("vname"));
        assertEquals(2, com.dalterio.module.login.session.AccountStore.find(activity, "bob1").getLoginCount());
    }

    @Test
    public void bannerSwitchOpensSavedAccountsPageThatLogsIn() throws Exception {
        WelcomeDialog banner = startAgain("bob2", "pw-b");
        assertTrue(banner.findViewById(ResourceUtils.getIdResource("rsdk_user_wl_user_switch", activity)).performClick());
        awaitPage("rsdk_user_ls_login_btn");
        assertEquals(null, result);
        assertEquals("bob2", text(manager.getLoginDialog(), "rsdk_user_item_text_uname"));
        assertEquals(View.VISIBLE, visibility(manager.getLoginDialog(), "rsdk_user_item_iv"));
        click("rsdk_user_ls_login_btn");
        awaitResult();
        assertEquals("ok", result);
        assertEquals("bob2", bundle.getString("vname"));
    }

    @Test
    public void switchAccountReportsToSwitchCallback() throws Exception {
        server.addAccount("dave", "pw-d");
        manager.login(activity, callback);
        awaitPage("rsdk_user_main_login_btn2_n3");
        register("erin", "pw-e");
        result = null;
        manager.switchAccount(activity, switchCallback);
        awaitPage("rsdk_user_lw_other_login_btn");
        assertEquals("erin", text(manager.getLoginDialog(), "rsdk_user_item_text_uname"));
        click("rsdk_user_lw_other_login_btn");
        awaitPage("rsdk_user_main_login_btn3_n3");
        click("rsdk_user_main_login_btn3_n3");
        accountLogin("dave", "pw-d");
        assertEquals("switch ok", result);
        assertEquals("dave", bundle.getString("vname"));
        assertEquals("dave", SdkStore.getUservname(activity));
    }
}
