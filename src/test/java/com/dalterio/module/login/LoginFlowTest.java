/*
 * Drives the SDK's login dialog with Robolectric against a local PlatformStubServer, then checks
 * what reaches the game callback and what stays saved. setUp starts a fresh server, points the
 * "sdk.server" system property at it, builds an activity and resets SDK settings; tearDown closes
 * dialogs and stops the server. Every job reports through an RSActionCallback that writes into the
 * fields result and bundle. The helpers await, page and toast advance the main looper until a
 * condition holds. The later tests call LoginManager.performLogin directly with a hand-built reply
 * and inspect AccountStore, SdkStore and SdkConfig.
 */
package com.dalterio.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.UrlSafeCodec;
import com.dalterio.module.captcha.GraphCaptchaDialog;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.login.model.AccountRecord;
import com.dalterio.module.login.session.AccountStore;
import com.dalterio.msdk.core.MsdkManager;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.MUmengConfig;
import com.dalterio.stubserver.PlatformStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The login jobs as the game starts them (LoginManager.login / switchAccount), driven through the
 * login dialog's real pages against the stand-in server; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Replaced inside savedPasswordRefusedAtStartOpensAccountLogin, so tearDown stops whichever
     * instance is current at the end.
     */
    private PlatformStubServer server;
    private Activity activity;
    /**
     * The manager is a shared instance whose dialogs outlive a single test, which is why setUp and
     * tearDown both call dismissAllDialogs.
     */
    private final LoginManager manager = LoginManager.getInstance();
    /**
     * Null means the game has heard nothing yet; awaitResult polls for non-null, so a test must
     * set it back to null before waiting on a second job.
     */
    private String result;
    /**
     * Set only by onSuccess, so after a cancel or failure it still holds the bundle of the last
     * successful login.
     */
    private Bundle bundle;
    /**
     * Untagged, so a success reads exactly "ok".
     */
    private final RSActionCallback callback = callback("");

    /**
     * The tag prefixes every outcome, so callback("switch ") turns a success into "switch ok" and
     * a failure with message m into "switch fail:" followed by m.
     */
    private RSActionCallback callback(final String tag) {
        return new RSActionCallback() {
            public void onSuccess(Bundle b) { bundle = b; result = tag + "ok"; }
            public void onCancel(String m) { result = tag + "cancel"; }
            public void onFailed(String m) { result = tag + "fail:" + m; }
        };
    }

    @Before
    public void setUp() throws Exception {
        // The same app key is given to SdkStore below and used by reply() to encode u_info, so all
        // three must match.
        server = new PlatformStubServer("demo_app_key").start();
        // Set before any login call and cleared in tearDown, so a later test never keeps the
        // address of a stopped server.
        System.setProperty("sdk.server", server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Assigned before MAppConfig.initConfig runs with the same activity.
        MsdkManager.appContext = activity;
        MAppConfig.initConfig(activity);
        SdkStore.setAppKey(activity, "demo_app_key");
        // Session values live in SdkConfig statics and would otherwise carry over from the
        // previous test.
        SdkConfig.clear();
        // With both flags off, the home page shows the plain button row whose ids the helpers
        // click.
        MUmengConfig.isShowQQ = false; // the home page's plain button row
        MUmengConfig.isShowWX = false;
        // Closes any dialog a previous test left open before this test starts a login.
        manager.dismissAllDialogs();
    }

    @After
    public void tearDown() {
        // Dialogs are closed before the server stops.
        manager.dismissAllDialogs();
        System.clearProperty("sdk.server");
        server.stop();
    }

    /** Runs the main looper (simulated time) until done, within a few real seconds. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Real-time cap of ten seconds; the loop itself runs on simulated looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass moves the main looper 20 ms of simulated time, then sleeps 3 ms of real
            // time so server replies arriving on other threads can land.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(3);
        }
        // Checked once more after the loop, so a timeout fails here with "timed out" instead of
        // letting the test continue.
        assertTrue("timed out", done.getAsBoolean());
    }

    private void awaitResult() throws InterruptedException {
        await(() -> result != null);
    }

    /**
     * Resolves the id name to a resource id at run time; returns null when the view is not in the
     * dialog's current page, which page() relies on.
     */
    private View find(Dialog d, String id) {
        return d.findViewById(ResourceUtils.getIdResource(id, activity));
    }

    private View view(String id) {
        // Always searches the login dialog and fails with the id as message when the view is
        // absent.
        View v = find(manager.getLoginDialog(), id);
        assertNotNull(id, v);
        return v;
    }

    private String text(Dialog d, String id) {
        return ((TextView) find(d, id)).getText().toString();
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void click(String id) {
        // performClick returns false when the view has no click listener, so a view that is not
        // wired fails here.
        assertTrue(id, view(id).performClick());
    }

    /** Waits until the page holding this view is on screen. */
    private void page(String id) throws InterruptedException {
        // Polls for the view rather than for a page object, so any view unique to the page can
        // mark it.
        await(() -> find(manager.getLoginDialog(), id) != null);
    }

    private String toast() {
        // Idles first so a toast posted to the main looper has been shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String string(String name) {
        // Looks up the app's own string resource by name, so expected toast texts follow the
        // resources.
        return activity.getString(ResourceUtils.getStringResource(name, activity));
    }

    /**
     * Changes only the first digit and keeps the length: "123456" becomes "223456" and "523456"
     * becomes "123456", so the result never equals the code.
     */
    private static String wrong(String code) {
        return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
    }

    private void openHome() throws InterruptedException {
        // With no saved account, login opens the home page; btn3 on that page leads to account
        // login.
        manager.login(activity, callback);
        page("rsdk_user_main_login_btn3_n3");
    }

    /** Home page -> register page -> a new account, signed in by the register reply. */
    private void register(String name, String pwd) throws InterruptedException {
        // btn2 on the home page opens the register page.
        click("rsdk_user_main_login_btn2_n3");
        page("rsdk_user_ra_name_et");
        type("rsdk_user_ra_name_et", name);
        type("rsdk_user_ra_pwd_et", pwd);
        // Ticks the agreement before submitting.
        click("rsdk_user_ra_agree_ibtn");
        // Does not wait; callers wait for either the result or a toast.
        click("rsdk_user_ra_register_btn");
    }

    private void accountLogin(String name, String pwd) throws InterruptedException {
        // Waits instead of clicking, so callers must already have reached the account login page,
        // or the SDK opens it by itself after a password reset or refusal.
        page("rsdk_user_login_user_name_et");
        type("rsdk_user_login_user_name_et", name);
        type("rsdk_user_login_user_pwd_et", pwd);
        click("rsdk_user_login_login_btn");
    }

    /**
     * Home page, then account login, then the find-password link, ending on the page that asks for
     * the account name.
     */
    private void openFindPassword() throws InterruptedException {
        openHome();
        click("rsdk_user_main_login_btn3_n3");
        page("rsdk_user_login_tips_findpw_tv");
        click("rsdk_user_login_tips_findpw_tv");
        page("rsdk_user_fpm_name_et");
    }

    @Test
    public void phoneLoginWithSmsCode() throws Exception {
        openHome();
        // An 11-digit number; the agreement must be ticked before next sends the SMS request.
        type("rsdk_user_main_login_user_name_et", "13800138000");
        click("rsdk_user_main_login_ra_agree_ibtn");
        click("rsdk_user_main_login_next_btn");
        page("rsdk_authcode_layout_ed");
        // Kept so the wait below can recognise the new banner by reference.
        WelcomeDialog before = manager.verifyDialog;
        // smsCode returns the code the server issued for that number; typing a full code submits
        // it with no button press.
        type("rsdk_authcode_layout_ed", PlatformStubServer.smsCode("13800138000"));
        // The banner shows the masked phone, no switch button; the game hears once it has gone.
        await(() -> manager.verifyDialog != before && manager.verifyDialog.isShowing());
        // The mask keeps the first three and last four digits and stars the middle four.
        assertEquals("138****8000", text(manager.verifyDialog, "rsdk_user_wl_user_msg"));
        assertEquals(View.GONE, find(manager.verifyDialog, "rsdk_user_wl_user_switch").getVisibility());
        // Still null while the banner shows: the callback fires only after it closes.
        assertNull(result);
        awaitResult();
        assertFalse(manager.verifyDialog.isShowing());
        assertEquals("ok", result);
        assertEquals("13800138000", bundle.getString("vname"));
        assertFalse(manager.getLoginDialog().isShowing());
        assertTrue(manager.isLoggedIn());
    }

    @Test
    public void registerNewAccount() throws Exception {
        openHome();
        register("Newbie01", "secret1");
        awaitResult();
        assertEquals("ok", result);
        // Typed as "Newbie01", returned as "newbie01".
        assertEquals("newbie01", bundle.getString("vname"));
        assertFalse(manager.getLoginDialog().isShowing());
    }

    @Test
    public void wrongPasswordRefusedWithServerMessage() throws Exception {
        // The server knows alice only with "right-pw", so "wrong-pw" must be refused.
        server.addAccount("alice", "right-pw");
        openHome();
        click("rsdk_user_main_login_btn3_n3");
        accountLogin("alice", "wrong-pw");
        // The server's refusal message arrives as a toast while the dialog stays open and nothing
        // reaches the game.
        await(() -> "账号或密码错误".equals(toast()));
        assertNull(result);
        assertTrue(manager.getLoginDialog().isShowing());
        assertFalse(manager.isLoggedIn());
    }

    @Test
    public void findPasswordBySmsThenLoginWithNewPassword() throws Exception {
        // The third argument binds a phone, which the find-password flow requires.
        server.addAccount("carol", "old-pw", "13900139000");
        openFindPassword();
        type("rsdk_user_fpm_name_et", "carol");
        click("rsdk_user_fpm_confirm_account_btn");
        page("rsdk_pwd_verify_layout_ed");
        // The verify page shows the bound phone masked the same way as the banner.
        assertEquals("139****9000", text("rsdk_user_pwd_verify_layout_phone_tv"));
        type("rsdk_pwd_verify_layout_ed", PlatformStubServer.smsCode("13900139000"));
        page("rsdk_user_fps_confirm_btn");
        // The same new password goes into both fields, whose ids are used as they stand.
        type("rsdk_user_fps_old_et", "new-pw");
        type("rsdk_user_fps_phone_pwd_et", "new-pw");
        click("rsdk_user_fps_confirm_btn");
        // After confirm, the account login page returns and the new password must be accepted.
        accountLogin("carol", "new-pw");
        awaitResult();
        assertEquals("ok", result);
        assertEquals("carol", bundle.getString("vname"));
    }

    @Test
    public void passwordRetypedOverARememberedLongOneIsTheOneSent() throws Exception {
        server.addAccount("frank", "right-pw");
        openHome();
        // Saves frank locally with a long password the server does not know, so the account page
        // fills that one in.
        performLogin(reply("9", "frank", "1", ""), "remembered-password-0123");
        // Cleared because the next assertion waits on a fresh result.
        result = null;
        click("rsdk_user_main_login_btn3_n3");
        page("rsdk_user_login_user_pwd_et");
        Editable pwd = ((TextView) view("rsdk_user_login_user_pwd_et")).getEditableText();
        assertEquals("remembered-password-0123", pwd.toString());
        // Backspaced away, then typed anew.
        pwd.delete(1, pwd.length());
        pwd.delete(0, 1);
        pwd.append("right-pw");
        click("rsdk_user_login_login_btn");
        awaitResult();
        assertEquals("ok", result);
    }

    /** A first login, then the next game start: the saved account signs in under a banner. */
    private WelcomeDialog startAgain(String name) throws InterruptedException {
        // Registering signs in and saves the account, so the second login call finds a saved
        // account and starts automatic login.
        openHome();
        register(name, "pw-b");
        awaitResult();
        result = null;
        // Kept so the wait can tell the banner of the second start from the first.
        WelcomeDialog first = manager.verifyDialog;
        manager.login(activity, callback);
        await(() -> manager.verifyDialog != first && manager.verifyDialog.isShowing());
        return manager.verifyDialog;
    }

    @Test
    public void savedAccountLogsInByItselfUnderBanner() throws Exception {
        WelcomeDialog banner = startAgain("bob1");
        assertEquals("bob1", text(banner, "rsdk_user_wl_user_msg"));
        // Visible here, unlike after a phone login, where it is GONE.
        assertEquals(View.VISIBLE, find(banner, "rsdk_user_wl_user_switch").getVisibility());
        assertFalse(manager.getLoginDialog().isShowing());
        awaitResult();
        assertEquals("ok", result);
        assertEquals("bob1", bundle.getString("vname"));
        // Two logins counted: the one made by registering and the automatic one.
        assertEquals(2, AccountStore.find(activity, "bob1").getLoginCount());
    }

    @Test
    public void savedAccountAskedForItsRealNameLogsInOnceVerified() throws Exception {
        openHome();
        register("bob4", "pw-b");
        awaitResult();
        result = null;
        // From now on the server asks for real-name verification at login, so the automatic login
        // stops at an IdVerifyDialog.
        server.setRealNameAtLogin(true);
        manager.login(activity, callback);
        await(() -> ShadowDialog.getLatestDialog() instanceof IdVerifyDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog verify = ShadowDialog.getLatestDialog();
        // Nothing reaches the game until verification is done.
        assertNull(result);
        ((TextView) find(verify, "rsdk_common_vi_name_input_et")).setText("张三");
        ((TextView) find(verify, "rsdk_common_vi_id_input_et")).setText("110105199003071239");
        assertTrue(find(verify, "rsdk_common_vi_verify_now_btn").performClick());
        awaitResult();
        assertEquals("ok", result);
    }

    @Test
    public void bannerSwitchOpensSavedAccountsPageThatLogsIn() throws Exception {
        WelcomeDialog banner = startAgain("bob2");
        // Tapping switch replaces the automatic login with the saved-accounts page, and the first
        // callback stays silent.
        assertTrue(find(banner, "rsdk_user_wl_user_switch").performClick());
        page("rsdk_user_ls_login_btn");
        assertNull(result);
        assertEquals("bob2", text("rsdk_user_item_text_uname"));
        // Visible for this account; GONE for dave in switchAccountPicksAnotherSavedAccount.
        assertEquals(View.VISIBLE, view("rsdk_user_item_iv").getVisibility());
        click("rsdk_user_ls_login_btn");
        awaitResult();
        assertEquals("ok", result);
        assertEquals("bob2", bundle.getString("vname"));
    }

    @Test
    public void switchAccountPicksAnotherSavedAccount() throws Exception {
        server.addAccount("dave", "pw-d");
        server.addAccount("erin", "pw-e");
        openHome();
        // Two saved logins; erin, saved last, is listed first.
        performLogin(reply("1", "dave", "1", ""), "pw-d");
        performLogin(reply("2", "erin", "1", ""), "pw-e");
        result = null;
        manager.switchAccount(activity, callback("switch "));
        page("rsdk_user_ls_login_btn");
        assertEquals("erin", text("rsdk_user_item_text_uname"));
        // Opens the dropdown of saved accounts; row 1 is the one after the newest, here dave.
        click("rsdk_user_item_extends_ibtn");
        ListView list = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1));
        assertEquals("dave", text("rsdk_user_item_text_uname"));
        assertEquals(View.GONE, view("rsdk_user_item_iv").getVisibility());
        click("rsdk_user_ls_login_btn");
        awaitResult();
        assertEquals("switch ok", result);
        assertEquals("dave", bundle.getString("vname"));
        // The stored user name follows the account chosen in the switch.
        assertEquals("dave", SdkStore.getUservname(activity));
    }

    @Test
    public void savedAccountLoginPassesCaptchaWhenServerAsks() throws Exception {
        server.addAccount("cap", "pw-c");
        openHome();
        performLogin(reply("1", "cap", "1", ""), "pw-c");
        // Closes the dialog openHome left open, so the next login call starts over from the saved
        // account.
        manager.getLoginDialog().dismiss();
        result = null;
        // Makes the server demand a graphic captcha on the next login.
        server.setCaptchaType(2);
        manager.login(activity, callback);
        await(() -> ShadowDialog.getLatestDialog() instanceof GraphCaptchaDialog
                && find(ShadowDialog.getLatestDialog(), "rsdk_ll_captcha_graphic_loading_view").getVisibility() == View.GONE);
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((TextView) find(captcha, "rsdk_captcha_graphic_et")).setText(PlatformStubServer.graphCode(PlatformStubServer.lastCaptToken()));
        assertTrue(find(captcha, "rsdk_captcha_graphic_confirm_btn").performClick());
        await(() -> manager.verifyDialog != null && manager.verifyDialog.isShowing());
        assertEquals("cap", text(manager.verifyDialog, "rsdk_user_wl_user_msg"));
        awaitResult();
        assertEquals("ok", result);
        assertEquals("cap", bundle.getString("vname"));
    }

    // ---- checks and refusals the pages rest on ----

    @Test
    public void phonePageChecksNumberAndAgreementAndWrongCodeIsRefused() throws Exception {
        openHome();
        // Three refusals in order: empty number, ten digits, then a valid number with the
        // agreement unticked.
        click("rsdk_user_main_login_next_btn");
        assertEquals(string("rsdk_user_login_tips_nophone"), toast());
        type("rsdk_user_main_login_user_name_et", "1380013800");
        click("rsdk_user_main_login_next_btn");
        assertEquals(string("rsdk_user_login_tips_nocorrect"), toast());
        type("rsdk_user_main_login_user_name_et", "13800138001");
        click("rsdk_user_main_login_next_btn");
        assertEquals(string("rsdk_user_login_tips_noagreement"), toast());
        // No code issued for this number, so the refused attempts never reached the server.
        assertNull(PlatformStubServer.smsCode("13800138001"));
        click("rsdk_user_main_login_ra_agree_ibtn");
        click("rsdk_user_main_login_next_btn");
        page("rsdk_authcode_layout_ed");
        type("rsdk_authcode_layout_ed", wrong(PlatformStubServer.smsCode("13800138001")));
        await(() -> "验证码错误".equals(toast()));
        // A refused code empties the input so the player types again.
        assertEquals("", text("rsdk_authcode_layout_ed"));
        assertNull(result);
        assertTrue(manager.getLoginDialog().isShowing());
    }

    @Test
    public void registerRefusesTakenName() throws Exception {
        server.addAccount("taken", "pw");
        openHome();
        // Differently cased from the stored "taken", yet refused as a taken name.
        register("Taken", "pw2");
        await(() -> "账号已存在".equals(toast()));
        assertNull(result);
    }

    @Test
    public void findPasswordRefusesUnboundAccountAndWrongCode() throws Exception {
        server.addAccount("nophone", "pw");
        server.addAccount("fay", "pw", "13700137000");
        openFindPassword();
        type("rsdk_user_fpm_name_et", "nophone");
        click("rsdk_user_fpm_confirm_account_btn");
        // This refusal appears in the page's error text view, not as a toast.
        await(() -> "该账号未绑定手机".equals(text("rsdk_user_fpm_error_msg")));
        type("rsdk_user_fpm_name_et", "fay");
        click("rsdk_user_fpm_confirm_account_btn");
        page("rsdk_pwd_verify_layout_ed");
        String code = PlatformStubServer.smsCode("13700137000");
        type("rsdk_pwd_verify_layout_ed", wrong(code));
        await(() -> "验证码错误".equals(toast()));
        assertEquals("", text("rsdk_pwd_verify_layout_ed"));
    }

    @Test
    public void savedPasswordRefusedAtStartOpensAccountLogin() throws Exception {
        server.addAccount("gus", "pw-1");
        openHome();
        click("rsdk_user_main_login_btn3_n3");
        accountLogin("gus", "pw-1");
        awaitResult();
        result = null;
        // The password was changed on another device: a server that knows only the new one.
        server.stop();
        server = new PlatformStubServer("demo_app_key").start();
        System.setProperty("sdk.server", server.baseUrl());
        server.addAccount("gus", "pw-2");
        manager.login(activity, callback);
        // The refused automatic login opens the account login page with the saved name filled in.
        page("rsdk_user_login_login_btn");
        assertEquals("gus", text("rsdk_user_login_user_name_et"));
        type("rsdk_user_login_user_pwd_et", "pw-2");
        click("rsdk_user_login_login_btn");
        awaitResult();
        assertEquals("ok", result);
    }

    @Test
    public void closingTheDialogCancelsTheLogin() throws Exception {
        openHome();
        // cancel, unlike dismiss, fires the dialog's cancel path, which reports "cancel" and ends
        // the flow.
        manager.getLoginDialog().cancel();
        await(() -> result != null);
        assertEquals("cancel", result);
        assertFalse(manager.isLoginFlowing());
    }

    // ---- what a login leaves behind ----

    /** A login reply as the server sends it: token and the user info encoded with the app key. */
    private static String reply(String uid, String name, String loginType, String phone) throws Exception {
        // Status values are fixed; only phone varies. login_type "1" is used for accounts and "3"
        // for the visitor in visitorAndAccountSessionsKeepTheirOwnSlots.
        JSONObject status = new JSONObject().put("type", "1").put("phone", phone).put("age", 0)
                .put("real_name_type", "1").put("login_mode", "0").put("confirm_state", "1");
        JSONObject info = new JSONObject().put("uid", uid).put("username", name).put("vname", name)
                .put("nickname", "").put("login_type", loginType).put("status", status)
                .put("login_info", new JSONObject().put("account", name).put("password", ""));
        // Token is "tok" plus uid, so uid "5" gives "tok5"; u_info is encoded with the app key
        // that setUp stores.
        return new JSONObject().put("token", "tok" + uid)
                .put("u_info", UrlSafeCodec.encodeUrlSafeWithKey(info.toString(), "demo_app_key")).toString();
    }

    /** What a page's presenter does with a login reply; the login dialog stays open here. */
    private void performLogin(String body, String pwd) throws InterruptedException {
        result = null;
        // The listener is left empty; the outcome is read from the shared callback by awaitResult.
        manager.performLogin(activity, "test", body, pwd, true, new LoginManager.LoginListener() {
            public void onSuccess() { }
            public void onFailed(String msg) { }
        });
        awaitResult();
    }

    private List<String> savedNames() {
        List<String> names = new ArrayList<>();
        for (AccountRecord r : AccountStore.getAccounts(activity)) {
            // One entry per record, e.g. "amy*2" for the current account with two logins.
            names.add(r.getAccountName() + (r.isCurrent() ? "*" : "") + r.getLoginCount());
        }
        return names;
    }

    /** Opens the saved-account dropdown of the account login page and deletes one row. */
    private void deleteFromDropdown(int row) {
        // Rows follow the dropdown order, newest first; each delete is confirmed in a dialog
        // before the popup is closed and the looper idled.
        click("rsdk_user_login_extends_ibtn");
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        View item = list.getAdapter().getView(row, null, list);
        assertTrue(item.findViewById(ResourceUtils.getIdResource("rsdk_user_api_del_img", activity)).performClick());
        assertTrue(find(ShadowDialog.getLatestDialog(), "rsdk_common_delete_confirm").performClick());
        popup.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountHistoryNewestFirstOncePerNameAndDropdownDelete() throws Exception {
        openHome();
        performLogin(reply("1", "amy", "1", ""), "p1");
        performLogin(reply("2", "ben", "1", ""), "p2");
        performLogin(reply("1", "amy", "1", ""), "p3");
        // Logging in as amy again keeps one record, moves it first, marks it current and counts
        // two.
        assertEquals(Arrays.asList("amy*2", "ben1"), savedNames());
        long time = AccountStore.find(activity, "amy").getTime();
        // A password changed in the user centre keeps the record's place, count and time.
        manager.updatePassword("p4");
        assertEquals(Arrays.asList("amy*2", "ben1"), savedNames());
        assertEquals("p4", AccountStore.find(activity, "amy").getPassword());
        assertEquals(time, AccountStore.find(activity, "amy").getTime());
        assertEquals("p4", new JSONObject(LoginStorage.getSavedJson(activity)).getString("pwd"));
        // The account login page fills in the newest account and deletes from its dropdown.
        click("rsdk_user_main_login_btn3_n3");
        page("rsdk_user_login_user_pwd_et");
        assertEquals("amy", text("rsdk_user_login_user_name_et"));
        assertEquals("p4", text("rsdk_user_login_user_pwd_et"));
        // Row 1 is ben; amy stays in the account slot.
        deleteFromDropdown(1);
        assertEquals(Arrays.asList("amy*2"), savedNames());
        assertTrue(SdkStore.getRsdkSdkAccountData(activity).contains("amy"));
        // Deleting the last record empties the account slot and removes the saved JSON.
        deleteFromDropdown(0);
        assertEquals(Arrays.asList(), savedNames());
        assertEquals("", SdkStore.getRsdkSdkAccountData(activity));
        assertNull(LoginStorage.getSavedJson(activity));
        // With no saved account left, the next start shows the home page instead of logging in.
        manager.login(activity, callback);
        page("rsdk_user_main_login_next_btn");
    }

    @Test
    public void visitorAndAccountSessionsKeepTheirOwnSlots() throws Exception {
        openHome();
        // login_type "3" sets the third-login flag, the visitor flag and the visitor slot, leaving
        // the account slot empty.
        performLogin(reply("7", "guest7", "3", ""), "gp");
        assertTrue(SdkConfig.isThirdLogin);
        assertTrue(SdkStore.isSdkBooleanVisitor(activity));
        assertTrue(SdkStore.getRsdkSdkVisitorData(activity).contains("guest7"));
        assertEquals("", SdkStore.getRsdkSdkAccountData(activity));
        // An account login clears the visitor flag but keeps the visitor slot.
        performLogin(reply("8", "hal", "1", ""), "hp");
        assertFalse(SdkStore.isSdkBooleanVisitor(activity));
        assertTrue(SdkStore.getRsdkSdkAccountData(activity).contains("hal"));
        assertTrue(SdkStore.getRsdkSdkVisitorData(activity).contains("guest7"));
        // A visitor bound to an account: the session and the next start use the account.
        performLogin(reply("9", "guest9", "3", ""), "gp");
        // Binding moves the session to the bound account and empties the visitor slot.
        manager.bindAccount("ivy", "ip");
        assertEquals("ivy", SdkConfig.vname);
        assertEquals("", SdkStore.getRsdkSdkVisitorData(activity));
        assertTrue(SdkStore.getRsdkSdkAccountData(activity).contains("ivy"));
        JSONObject saved = new JSONObject(LoginStorage.getSavedJson(activity));
        assertEquals("ivy", saved.getString("vname"));
        assertEquals("ip", saved.getString("pwd"));
        assertEquals("ip", AccountStore.find(activity, "ivy").getPassword());
    }

    @Test
    public void sessionValuesWrittenOnLoginAndWipedByTheNextOne() throws Exception {
        openHome();
        // A bound phone is given so the phone value can be checked and then seen wiped.
        String body = reply("5", "kim", "1", "13600136000");
        performLogin(body, "kp");
        assertEquals("tok5", SdkConfig.accessToken);
        assertEquals(new JSONObject(body).getString("u_info"), SdkConfig.uInfo);
        assertEquals("5 kim kim 13600136000", SdkConfig.uid + " " + SdkConfig.username + " " + SdkConfig.vname + " " + SdkConfig.phone);
        // Token, user id and password are also persisted to SdkStore.
        assertEquals("tok5 5 kp", SdkStore.getToken(activity) + " " + SdkStore.getUserid(activity) + " " + SdkStore.getPwd(activity));
        assertEquals("tok5", bundle.getString("token"));
        // A reply that cannot be read fails the login and leaves no part of the old session.
        performLogin("{\"token\":\"tok6\"}", "x");
        assertEquals("fail:data parse error.", result);
        assertNull(SdkConfig.phone);
        assertEquals("", SdkStore.getToken(activity) + SdkStore.getUserid(activity));
        assertFalse(manager.isLoggedIn());
        // Waits until the server has recorded at least one format error.
        await(() -> !server.formatErrors().isEmpty());
    }
}
