/*
 * Runs the floating user centre end to end under Robolectric against a PlatformStubServer. Each
 * test starts the server, clears the static module flags and initialises an SdkController on a
 * fresh Activity; logging in with a saved account then brings up the float ball window. Tapping
 * the ball opens a SidePanelDialog whose current tab, read from the static
 * SidePanelDialog.currentPanel, keeps a page stack, and the view helpers act on the top page of
 * that stack. Verification codes are read back from the server by phone number, and many tests
 * finish by logging in again to see what the server and the SDK's stored values now hold.
 */
package com.dalterio.module.floatball;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.utils.*;
import com.dalterio.module.account.ui.*;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.account.ui.page.BindPhoneView;
import com.dalterio.module.floatwindow.state.ModuleFlags;
import com.dalterio.module.login.LoginDialog;
import com.dalterio.module.login.LoginStorage;
import com.dalterio.module.more.*;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.MUmengConfig;
import com.dalterio.sdk.SdkController;
import com.dalterio.stubserver.PlatformStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The user centre as the game meets it: login, float ball, side panel, pages against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private PlatformStubServer server;
    private Activity activity;
    private SdkController sdk;
    /**
     * The login callback result: a Bundle on success, the message String on failure or cancel, and
     * null while waiting.
     */
    private Object login;

    @Before
    public void setUp() throws Exception {
        server = new PlatformStubServer("demo_app_key").start();
        System.setProperty("sdk.server", server.baseUrl());
        // These are static fields that survive from one test to the next in the same JVM, so they
        // are forced to false before the controller is built.
        ModuleFlags.hasMobile = ModuleFlags.hasId = ModuleFlags.bindComplete = ModuleFlags.profileComplete = false;
        ModuleFlags.profileVisited = ModuleFlags.phoneEntryVisited = ModuleFlags.verifyEntryVisited = ModuleFlags.accountSecured = false;
        // Third-party login entries start hidden; unlinkQqFromAssociatedAccounts turns QQ on for
        // itself.
        MUmengConfig.isShowQQ = MUmengConfig.isShowWX = false;
        // Pending flows left by gameDrivenFlowsOpenTheirAccountPages must not start in a later
        // test.
        UserCenterManager.pendingVisitorBindPhone = UserCenterManager.pendingSafeBind = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MAppConfig.initConfig(activity);
        SdkStore.setAppKey(activity, "demo_app_key");
        sdk = new SdkController(activity);
        // Init is not awaited here; the later login waits on its own condition.
        sdk.init(activity, "0", new RSResultCallback() {
            public void onSuccess(Bundle data) { }
            public void onFail(String msg) { }
        });
    }

    @After
    public void tearDown() {
        // After onDestroy, 2 s of looper time lets posted and delayed work finish before the
        // server stops.
        sdk.getCoreModule().onDestroy();
        idle(2000);
        System.clearProperty("sdk.server");
        server.stop();
    }

    private void idle(long ms) {
        // Moves the main looper clock forward by ms and runs the tasks that fall due, with no real
        // sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void await(String what, BooleanSupplier cond) throws InterruptedException {
        // The 8 s limit is wall time; each round also advances the looper by 100 ms, so looper
        // time runs far ahead of the real clock.
        long end = System.currentTimeMillis() + 8000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            idle(100);
            Thread.sleep(5);
        }
    }

    /** SdkController.login with a saved account (auto-login): the game's bundle, or null when the login dialog came instead. */
    private Bundle logIn(String name, String pwd) throws Exception {
        // With a null name the stored account is left alone, so logIn(null, null) logs in again
        // with whatever the SDK saved last.
        if (name != null) LoginStorage.saveJson(activity, new JSONObject().put("vname", name).put("pwd", pwd).toString());
        SdkStore.setRsdkIsFirstLogin(activity, false);
        login = null;
        sdk.login(activity, new RSActionCallback() {
            public void onSuccess(Bundle data) { login = data; }
            public void onFailed(String msg) { login = msg; }
            public void onCancel(String msg) { login = msg; }
        });
        // The wait ends on any callback or when a LoginDialog becomes the newest dialog, which is
        // how a refused saved login shows up; only a Bundle counts as success.
        await("login", () -> login != null || dialog() instanceof LoginDialog);
        return login instanceof Bundle ? (Bundle) login : null;
    }

    /** A window of this test's activity holding that view (the window list outlives a test). */
    private View window(String id) {
        // Windows are matched by context identity as well as by the contained id, so a window with
        // the same layout from an earlier test's Activity is skipped.
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Activity.WINDOW_SERVICE))).getViews()) {
            if (w.getContext() == activity && w.findViewById(id(id)) != null) return w;
        }
        return null;
    }

    private View ball() throws InterruptedException {
        // Waits for the window and then looks it up again, so the attached view itself is
        // returned.
        await("ball", () -> window("bl_logo_img") != null);
        return window("bl_logo_img");
    }

    private void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and the coordinates are relative
        // to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void drag(View view, float x, float y) {
        // The press starts at (5, 5) and jumps to the target in a single move, so the release
        // happens at the given x and y.
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Logs in (unless name is null), taps the ball and waits for the side panel. */
    private SidePanelDialog openPanel(String name, String pwd) throws Exception {
        if (name != null) assertNotNull(logIn(name, pwd));
        View ball = ball();
        // A press and release only a couple of pixels apart; the panel opening afterwards shows it
        // counts as a tap rather than a drag.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 12, 11);
        // isShowing is checked too, because the newest dialog can be an earlier one that has
        // already closed.
        await("panel", () -> dialog() instanceof SidePanelDialog && dialog().isShowing());
        return (SidePanelDialog) dialog();
    }

    /** A view id of the float/account layouts, named without its "rsdk_fw_" prefix. */
    private int id(String name) {
        return ResourceUtils.getIdResource("rsdk_fw_" + name, activity);
    }

    private int vis(String id) {
        return v(id).getVisibility();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the floatball package's BasePage, which is a different type from the imported
     * account BasePage that top returns.
     */
    private static com.dalterio.module.floatball.BasePage current() {
        return SidePanelDialog.currentPanel;
    }

    private UserCenterManager ucm() {
        // Throws ClassCastException while another tab is current, so call it only while the user
        // tab is open.
        return (UserCenterManager) current();
    }

    private BasePage top() {
        return ucm().pageStack.peek();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T v(String id) {
        // Searches only the top page's view, not the whole panel; a missing view fails with its id
        // as the message.
        T view = (T) top().getView().findViewById(id(id));
        assertNotNull(id, view);
        return view;
    }

    private void click(String id) {
        // performClick returns false when no listener is set, which fails the test here.
        assertTrue(id, v(id).performClick());
    }

    private void type(String id, String text) {
        ((EditText) v(id)).setText(text);
    }

    private String text(String id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void page(Class<?> page) throws InterruptedException {
        // Matched with isInstance, so a subclass of the given page class also ends the wait.
        await(page.getSimpleName(), () -> page.isInstance(top()));
    }

    /** Waits for the page's loading overlay to go, i.e. for its request to be answered. */
    private void loaded() throws InterruptedException {
        // The top page must have a bv_loading_rl view, or v fails.
        await("loaded", () -> vis("bv_loading_rl") == View.GONE);
    }

    private void shown(String id) throws InterruptedException {
        await(id, () -> v(id).getVisibility() == View.VISIBLE);
    }

    private void openSafety() throws InterruptedException {
        click("acl_account_safe_ll");
        page(AccountSafeView.class);
        loaded();
    }

    private String code(String phone) throws InterruptedException {
        // Polls the server's static record for that phone until a code appears, which happens once
        // the send request has reached the server.
        await("code to " + phone, () -> PlatformStubServer.smsCode(phone) != null);
        return PlatformStubServer.smsCode(phone);
    }

    /**
     * Depth-first search for the first TextView whose text is an exact match; returns null when
     * none matches.
     */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void ballOpensUserCentreWhereThePlayerSignsIn() throws Exception {
        // The account must exist on the server before login, since openPanel asserts that the
        // login succeeds.
        server.addAccount("player1", "secret1");
        SidePanelDialog panel = openPanel("player1", "secret1");
        page(UserMainPage.class);
        assertEquals("player1", text("acl_name_tv"));
        // The label and the click listener are awaited together, so the click lands only once the
        // button is in its sign-in state.
        await("sign-in state", () -> v("acl_sign_in_btn").hasOnClickListeners() && text("acl_sign_in_btn").equals("签到"));
        click("acl_sign_in_btn");
        await("signed", () -> text("acl_sign_in_btn").equals("已签到"));
        await("points", () -> text("acl_vip_points_tv").equals("10"));
        // While the panel is open the ball window is removed; shrinking the panel brings it back.
        assertNull(window("bl_logo_img"));
        panel.findViewById(id("ml_shrink_ibtn")).performClick();
        await("panel closed, ball back", () -> !panel.isShowing() && window("bl_logo_img") != null);
    }

    @Test
    public void bindPhoneWithTheSentCodeThenChangeItAndLogInWithIt() throws Exception {
        server.addAccount("player2", "secret2");
        openPanel("player2", "secret2");
        openSafety();
        assertEquals(View.VISIBLE, vis("as_phone_tips_img"));
        click("as_ml_phone_rl");
        page(BindPhoneView.class);
        // With a wrong password the bind step stays hidden; loaded waits for the refusal to arrive
        // first.
        type("as_b_v_tv", "wrong");
        click("as_b_v_next_btn");
        loaded();
        assertEquals(View.GONE, vis("as_b_b_ll"));
        type("as_b_v_tv", "secret2");
        click("as_b_v_next_btn");
        shown("as_b_b_ll");
        type("as_b_b_p_et", "13800138000");
        click("as_b_b_c_btn");
        // The id is passed with its own fw_ prefix, so the name looked up is
        // rsdk_fw_fw_as_b_b_c_tv.
        type("fw_as_b_b_c_tv", code("13800138000"));
        // Once a code is sent, the send button stays disabled while its countdown runs.
        await("countdown", () -> !v("as_b_b_c_btn").isEnabled());
        click("as_b_b_c_next_btn");
        shown("as_b_s_ll");
        click("as_b_s_confirm_btn");
        page(UserMainPage.class);
        // Confirming goes back to the root: only the main page is left on the stack.
        assertEquals(1, ucm().pageStack.size());
        // The bound phone now opens the change flow: a code to the old phone, then one to the new.
        openSafety();
        click("as_ml_phone_rl");
        page(BindAccountPage.class);
        // The bound phone is shown masked, with its first three and last four digits kept.
        assertEquals("138****8000", text("as_cb_v_p_tv"));
        click("as_cb_v_c_btn");
        type("as_cb_v_c_tv", code("13800138000"));
        click("as_cb_v_next_btn");
        shown("as_cb_c_ll");
        type("as_cb_c_p_et", "13900000002");
        click("as_cb_c_c_btn");
        type("as_cb_c_c_tv", code("13900000002"));
        click("as_cb_v_save_btn");
        shown("as_cb_s_ll");
        // The SDK keeps the new phone as the saved account, and the server takes it.
        assertNotNull(logIn(null, null));
        assertEquals("player2", SdkConfig.vname);
        // Logging in with the old phone as the name is refused: a LoginDialog appears, so logIn
        // returns null.
        assertNull(logIn("13800138000", "secret2"));
    }

    @Test
    public void changePasswordThenLogInWithIt() throws Exception {
        server.addAccount("player4", "oldpass4");
        openPanel("player4", "oldpass4");
        click("acl_modify_pwd_ll");
        page(PasswordChangeView.class);
        type("pc_v_tv", "oldpass4");
        click("pc_v_next_btn");
        shown("cp_c_ll");
        type("cp_c_p_et", "newpass4");
        type("cp_c_pa_et", "newpass5");
        click("cp_c_save_btn");
        // A confirmation that does not match keeps the change form on screen.
        assertEquals(View.VISIBLE, vis("cp_c_ll"));
        type("cp_c_pa_et", "newpass4");
        click("cp_c_save_btn");
        shown("cp_s_ll");
        click("cp_s_confirm_btn");
        page(UserMainPage.class);
        assertNotNull(logIn(null, null));
        // The saved JSON now holds the new password, and the old password no longer logs in.
        assertEquals("newpass4", new JSONObject(LoginStorage.getSavedJson(activity)).getString("pwd"));
        assertNull(logIn("player4", "oldpass4"));
    }

    @Test
    public void setNicknameAndAvatarFromPersonalData() throws Exception {
        server.addAccount("player5", "secret5");
        openPanel("player5", "secret5");
        click("acl_person_data_ll");
        page(UserDetailPage.class);
        click("adl_nick_name_ll");
        page(NickNameView.class);
        // The nickname is padded with spaces, and the detail page then shows it trimmed.
        type("snn_name_et", "  小明  ");
        click("snn_save_btn");
        page(UserDetailPage.class);
        await("nickname shown", () -> text("adl_nick_name_tv").equals("小明"));
        click("adl_avatar_ll");
        page(AvatarPickerView.class);
        GridView grid = v("sal_avatar_gv");
        await("avatars", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
        // Position 2 is picked, which matches the avatar/2.png suffix checked at the end.
        grid.performItemClick(null, 2, 2);
        page(UserDetailPage.class);
        assertNotNull(logIn(null, null));
        assertEquals("小明", SdkConfig.nickname);
        // The URL is passed as the assertion message, so a failure shows the actual value.
        assertTrue(SdkConfig.avatar, SdkConfig.avatar.endsWith("/sdk/v1/avatar/2.png"));
    }

    @Test
    public void realNameSubmitMarksAWrongNameThenVerifies() throws Exception {
        server.addAccount("player6", "secret6");
        SidePanelDialog panel = openPanel("player6", "secret6");
        openSafety();
        click("as_ml_verify_rl");
        page(IdVerifyPage.class);
        loaded();
        assertEquals(View.VISIBLE, vis("iv_v_rl"));
        type("iv_name_et", "Tom");
        // Only the name changes between the two submits, so the id error stays hidden while the
        // name error shows.
        type("iv_id_et", "11010519491231002X");
        click("iv_now_btn");
        await("error text", () -> text("iv_name_error_tv").length() > 0);
        // Robolectric lays the panel out but runs no pre-draw pass for it: run the one a frame would.
        v("iv_name_error_tv").getViewTreeObserver().dispatchOnPreDraw();
        shown("iv_name_error_tv");
        assertEquals(View.GONE, vis("iv_id_error_tv"));
        type("iv_name_et", "张三");
        click("iv_now_btn");
        // A successful check closes the panel, sets SdkConfig.realNameVerified and shows a tip
        // dialog with the success text.
        await("verified", () -> !panel.isShowing());
        assertTrue(SdkConfig.realNameVerified);
        Dialog tip = dialog();
        assertTrue(tip.isShowing());
        assertNotNull(findText(tip.getWindow().getDecorView(), "实名认证成功，请重新登录游戏！"));
    }

    @Test
    public void unlinkQqFromAssociatedAccounts() throws Exception {
        server.addAccount("player7", "secret7");
        // The QQ identity, with its display name, is linked before login; QQ must also be enabled
        // in MUmengConfig for its row to show.
        server.linkThirdLogin("player7", "qq", "UQ7", "QQ玩家");
        MUmengConfig.isShowQQ = true;
        openPanel("player7", "secret7");
        openSafety();
        click("as_ml_associated_rl");
        page(AssociatedAccountPage.class);
        loaded();
        assertEquals("QQ玩家", text("associated_qq_name"));
        // WeChat has no linked identity, so its go arrow shows instead of a name.
        assertEquals(View.VISIBLE, vis("associated_wechat_go"));
        click("associated_qq_name");
        page(RelieveHasPwdPage.class);
        assertTrue(text("account_relieve_tips1"), text("account_relieve_tips1").contains("player7"));
        click("account_relieve_right_now");
        page(RelieveSuccessPage.class);
        click("account_relieve_confirm");
        page(AssociatedAccountPage.class);
        loaded();
        assertEquals(View.VISIBLE, vis("associated_qq_go"));
        assertEquals(View.GONE, vis("associated_qq_name"));
        // The main, safety and associated pages remain; the two unlink pages were popped on
        // confirm.
        assertEquals(3, ucm().pageStack.size());
    }

    @Test
    public void visitorBindsANewPhoneThenLogsInWithIt() throws Exception {
        server.addAccount("yk100", "guest100");
        assertNotNull(logIn("yk100", "guest100"));
        SdkStore.setSdkBooleanVisitor(activity, true); // as LoginManager records a login of type "3"
        SidePanelDialog panel = openPanel(null, null);
        // For a visitor the sign-in button reads as a bind button, and account safety is hidden.
        assertEquals("绑定", text("acl_sign_in_btn"));
        assertEquals(View.GONE, vis("acl_account_safe_ll"));
        click("acl_sign_in_btn");
        page(BindPhonePage.class);
        type("ba_p_p_et", "13700000007");
        click("ba_a_next_btn");
        // An unregistered phone leads to the page that asks for a code and a new password.
        page(BindUnregisteredView2.class);
        type("ba_p_c_et", code("13700000007"));
        type("ba_p_pwd_et", "phone777");
        type("ba_p_pwd_confirm_et", "phone777");
        click("ba_p_bind_btn");
        await("bound", () -> !panel.isShowing());
        assertNotNull(findText(dialog().getWindow().getDecorView(), "账号绑定成功，请重新登录游戏！"));
        assertNotNull(logIn(null, null));
        // The visitor keeps its own name as vname after binding.
        assertEquals("yk100", SdkConfig.vname);
    }

    @Test
    public void visitorBindsToARegisteredAccountWithItsPassword() throws Exception {
        server.addAccount("yk200", "guest200");
        server.addAccount("player12", "secret12");
        assertNotNull(logIn("yk200", "guest200"));
        SdkStore.setSdkBooleanVisitor(activity, true);
        SidePanelDialog panel = openPanel(null, null);
        click("acl_sign_in_btn");
        page(BindPhonePage.class);
        // Switches from binding a phone to binding an existing account.
        click("ba_a_bind_account_tv");
        page(BindAccountView.class);
        type("ba_p_p_et", "player12");
        click("ba_a_next_btn");
        page(BindRegisteredView.class);
        type("ba_p_pwd_et", "wrong");
        click("ba_p_bind_btn");
        loaded();
        // A wrong password leaves the panel open; only the right password closes it.
        assertTrue(panel.isShowing());
        type("ba_p_pwd_et", "secret12");
        click("ba_p_bind_btn");
        await("bound", () -> !panel.isShowing());
        assertNotNull(logIn(null, null));
        // After binding, the saved login belongs to the registered account.
        assertEquals("player12", SdkConfig.vname);
    }

    @Test
    public void ballCollapsesSnapsToAnEdgeAndHidesInTheHideZone() throws Exception {
        server.addAccount("player8", "secret8");
        assertNotNull(logIn("player8", "secret8"));
        View ball = ball();
        int width = ScreenUtils.getScreenWidth(activity);
        int height = ScreenUtils.getScreenHeight(activity);
        assertEquals(View.VISIBLE, ball.findViewById(id("bl_logo_img")).getVisibility());
        // The ball collapses after a while idle; the looper time that await advances covers the
        // delay.
        await("collapsed after 2 s", () -> ball.findViewById(id("bl_logo_img")).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, ball.findViewById(id("bl_right_img")).getVisibility());
        // Let go on the right half, away from the hide zone: it docks on the right edge.
        drag(ball, width * 3 / 4f, height / 3f);
        // Releasing at 3/4 of the width snaps x to the full screen width, which is the right edge.
        assertEquals(width, SdkStore.getFwLastX(activity));
        await("collapsed on the right", () -> ball.findViewById(id("bl_left_img")).getVisibility() == View.VISIBLE);
        // Over the hide zone at the bottom centre the zone shows; a drop there asks to hide.
        int hideY = height - DimenUtils.dpToPx(activity, 75);
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_MOVE, width / 2f, hideY);
        // The zone window exists only while the ball is dragged over it.
        assertNotNull(window("bh_img"));
        touch(ball, MotionEvent.ACTION_UP, width / 2f, hideY);
        assertNull(window("bh_img"));
        assertNull(window("bl_logo_img"));
        Dialog ask = dialog();
        assertTrue(ask instanceof HideTipsDialog);
        // The buttons get their listeners shortly after the dialog shows, so the test waits before
        // clicking.
        await("asked", () -> ask.findViewById(id("ht_cancel_btn")).hasOnClickListeners());
        ask.findViewById(id("ht_cancel_btn")).performClick();
        // Cancel brings the ball back, and ball() waits for it.
        ball();
        drag(ball, width / 2f, hideY);
        // The same HideTipsDialog object is shown again for the second drop.
        await("asked again", () -> ask.isShowing());
        ask.findViewById(id("ht_hide_btn")).performClick();
        // Hide turns the switch off in SdkStore, so a login-success call no longer shows the ball.
        assertFalse(SdkStore.isFwBallSwitch(activity));
        sdk.onLoginSuccess();
        assertNull(window("bl_logo_img"));
        // The next login turns the switch on again and brings the ball back at half height.
        assertNotNull(logIn(null, null));
        // When it comes back, the ball is placed at y = height / 2.
        assertEquals(height / 2, ((WindowManager.LayoutParams) ball().getLayoutParams()).y);
    }

    @Test
    public void reminderDotsAndRedPointsClearOnceTheEntriesAreOpened() throws Exception {
        server.addAccount("player9", "secret9");
        assertNotNull(logIn("player9", "secret9"));
        // A fresh account starts with the message dot showing on the ball.
        assertEquals(View.VISIBLE, ball().findViewById(id("msg_point")).getVisibility());
        SidePanelDialog panel = openPanel(null, null);
        TextView my = (TextView) findText(panel.getWindow().getDecorView(), "我的");
        // Index 2 of getCompoundDrawables is the right-hand drawable, the red point beside the tab
        // label.
        assertNotNull(my.getCompoundDrawables()[2]);
        shown("acl_account_safe_points_v");
        shown("acl_account_selfMessage_points_v");
        click("acl_person_data_ll");
        page(UserDetailPage.class);
        click("header_back_rl");
        page(UserMainPage.class);
        // Opening personal data clears the self-message point, but the tab's point stays on.
        assertEquals(View.GONE, v("acl_account_selfMessage_points_v").getVisibility());
        assertNotNull(my.getCompoundDrawables()[2]);
        openSafety();
        assertEquals(View.VISIBLE, vis("as_verify_tips_img"));
        click("as_ml_verify_rl");
        page(IdVerifyPage.class);
        click("header_back_rl");
        page(AccountSafeView.class);
        // Opening the verify entry clears its tip right away.
        assertEquals(View.GONE, vis("as_verify_tips_img"));
        click("as_ml_phone_rl");
        page(BindPhoneView.class);
        click("header_back_rl");
        page(AccountSafeView.class);
        click("header_back_rl");
        page(UserMainPage.class);
        assertEquals(View.GONE, vis("acl_account_safe_points_v"));
        // The safety point and the tab's right drawable go only after the phone entry has also
        // been visited.
        assertNull(my.getCompoundDrawables()[2]);
        panel.findViewById(id("ml_shrink_ibtn")).performClick();
        // Closing the panel brings the ball back without its message dot.
        assertEquals(View.GONE, ball().findViewById(id("msg_point")).getVisibility());
    }

    @Test
    public void gameDrivenFlowsOpenTheirAccountPages() throws Exception {
        server.addAccount("player10", "secret10");
        assertNotNull(logIn("player10", "secret10"));
        ball();
        sdk.onStart();
        // onStart alone, before resumeSdk, shows no panel.
        assertFalse(dialog() instanceof SidePanelDialog);
        sdk.resumeSdk();
        await("safe flow", () -> dialog() instanceof SidePanelDialog && dialog().isShowing());
        page(BindPhoneView.class);
        assertEquals(View.VISIBLE, vis("as_b_v_ll"));
        // The safety flow pushes BindPhoneView onto the main page, giving a stack of two.
        assertEquals(2, ucm().pageStack.size());
        sdk.onStart();
        // Each of the following calls changes the top page: onStart shows IdVerifyPage, onStop
        // BindPhonePage and checkPassword BindPhoneView.
        page(IdVerifyPage.class);
        sdk.onStop();
        page(BindPhonePage.class);
        sdk.checkPassword();
        page(BindPhoneView.class);
        Dialog first = dialog();
        sdk.pauseSdk();
        // pauseSdk opens a new dialog rather than reusing the first one.
        await("bind-phone flow", () -> dialog() != first && dialog().isShowing());
        page(BindPhonePage.class);
        assertEquals(2, ucm().pageStack.size());
        // Both pending flags have been consumed once the flows have run.
        assertFalse(UserCenterManager.pendingVisitorBindPhone || UserCenterManager.pendingSafeBind);
    }

    /** Taps a side item, later than the 400 ms (wall clock) that would count as a second tap. */
    private void clickSide(SidePanelDialog panel, String label) throws InterruptedException {
        Thread.sleep(410);
        tapSide(panel, label);
    }

    private void tapSide(SidePanelDialog panel, String label) {
        View item = findText(panel.findViewById(id("ml_side_ll")), label);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
    }

    private static void assertTab(Class<?> tab, Class<?> page) {
        // Checks both the tab's type and the page on top of that tab's own stack.
        assertTrue(tab.isInstance(current()) && page.isInstance(current().getPageStack().peek()));
    }

    @Test
    public void sideItemsSwitchBetweenTheServerItemsMoreAndUserTabs() throws Exception {
        server.addAccount("player11", "secret11");
        SidePanelDialog panel = openPanel("player11", "secret11");
        clickSide(panel, "实名认证");
        // Each side item opens its own tab, with its first page on top.
        assertTab(FloatPageOne.class, RealNameVerifyView.class);
        clickSide(panel, "设置");
        assertTab(FloatPageTwo.class, SettingPage.class);
        clickSide(panel, "更多");
        assertTab(MainPage.class, MorePage.class);
        clickSide(panel, "我的");
        assertTrue(current() instanceof UserCenterManager);
        openSafety();
        // A second tap on the open tab within 400 ms starts it over from its root.
        tapSide(panel, "我的");
        page(UserMainPage.class);
        // The repeated tap reset the stack to the root page alone.
        assertEquals(1, ucm().pageStack.size());
        // Back at the root page dismisses the panel.
        panel.onBackPressed();
        await("back at the root closes the panel", () -> !panel.isShowing());
    }

    @Test
    public void quickTapsOnDifferentSideItemsOpenEachTab() throws Exception {
        server.addAccount("player12", "secret12");
        SidePanelDialog panel = openPanel("player12", "secret12");
        // Within 400 ms of each other, but each on another item: every tap opens its own tab.
        tapSide(panel, "我的");
        tapSide(panel, "实名认证");
        tapSide(panel, "设置");
        // After three quick taps on different items, the settings tab, tapped last, is current.
        assertTab(FloatPageTwo.class, SettingPage.class);
        tapSide(panel, "我的");
        assertTrue(current() instanceof UserCenterManager);
        tapSide(panel, "更多");
        tapSide(panel, "实名认证");
        tapSide(panel, "更多");
        // The quick return to "更多" after "实名认证" is still treated as a new tab, not a repeat tap.
        assertTab(MainPage.class, MorePage.class);
    }
}
