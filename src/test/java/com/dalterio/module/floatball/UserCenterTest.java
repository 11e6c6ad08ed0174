package com.dalterio.module.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.ui.base.BasePage;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.floatwindow.state.ModuleFlags;
import com.dalterio.module.login.LoginStorage;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The user centre: float ball, side panel and the account pages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private PlatformStubServer server;
    private Activity activity;
    private SdkController sdk;
    private final Object[] login = new Object[1];

    @Before
    public void setUp() throws Exception {
        server = new PlatformStubServer("demo_app_key").start();
        System.setProperty("sdk.server", server.baseUrl());
        ModuleFlags.hasMobile = ModuleFlags.hasId = ModuleFlags.bindComplete = ModuleFlags.profileComplete = false;
        ModuleFlags.profileVisited = ModuleFlags.phoneEntryVisited = ModuleFlags.verifyEntryVisited = ModuleFlags.accountSecured = false;
        MUmengConfig.isShowQQ = MUmengConfig.isShowWX = false;
        UserCenterManager.pendingVisitorBindPhone = UserCenterManager.pendingSafeBind = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MAppConfig.initConfig(activity);
        SdkStore.setAppKey(activity, "demo_app_key");
        sdk = new SdkController(activity);
        sdk.init(activity, "0", new RSResultCallback() {
            public void onSuccess(Bundle data) { }
            public void onFail(String msg) { }
        });
    }

    @After
    public void tearDown() throws Exception {
        if (sdk.getCoreModule() != null) {
            sdk.getCoreModule().onDestroy();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.clearProperty("sdk.server");
        server.stop();
    }

    private void await(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /**
     * Logs in as the game does: SdkController.login, auto-login with the saved account. Answers the
     * game's success bundle, or null when the SDK fell back to its login dialog.
     */
    private Object logIn(String name, String pwd) throws Exception {
        if (name != null) {
            LoginStorage.saveJson(activity, new JSONObject().put("vname", name).put("pwd", pwd).toString());
        }
        SdkStore.setRsdkIsFirstLogin(activity, false);
        login[0] = null;
        sdk.login(activity, new RSActionCallback() {
            public void onSuccess(Bundle data) { login[0] = data; }
            public void onFailed(String msg) { login[0] = msg; }
            public void onCancel(String msg) { login[0] = msg; }
        });
        await("login", () -> login[0] != null || ShadowDialog.getLatestDialog() instanceof com.dalterio.module.login.LoginDialog);
        return login[0];
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Activity.WINDOW_SERVICE))).getViews();
    }

    /** The float ball's window, null while it is not on screen (the window list outlives a test). */
    private View shownBall() {
        for (View w : windows()) {
            if (w.getContext() == activity && w.findViewById(ResourceUtils.getIdResource("rsdk_fw_bl_logo_img", activity)) != null) return w;
        }
        return null;
    }

    private View ball() throws InterruptedException {
        await("ball", () -> shownBall() != null);
        return shownBall();
    }

    private void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Logs in (unless name is null), taps the ball and waits for the side panel on its user-centre tab. */
    private SidePanelDialog openPanel(String name, String pwd) throws Exception {
        if (name != null) assertTrue(logIn(name, pwd) instanceof Bundle);
        View ball = ball();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 12, 11);
        await("panel", () -> ShadowDialog.getLatestDialog() instanceof SidePanelDialog && ShadowDialog.getLatestDialog().isShowing());
        return (SidePanelDialog) ShadowDialog.getLatestDialog();
    }

    private UserCenterManager ucm() {
        return (UserCenterManager) SidePanelDialog.currentPanel;
    }

    private BasePage top() {
        return ucm().pageStack.peek();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T v(String id) {
        T view = (T) top().getView2().findViewById(ResourceUtils.getIdResource(id, activity));
        assertNotNull(id, view);
        return view;
    }

    private void click(String id) {
        assertTrue(id, v(id).performClick());
    }

    private void type(String id, String text) {
        ((EditText) v(id)).setText(text);
    }

    private String text(String id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void awaitPage(Class<?> page) throws InterruptedException {
        await(page.getSimpleName(), () -> page.isInstance(top()));
    }

    /** Waits for the page's loading overlay to go, i.e. for its request to be answered. */
    private void awaitLoaded() throws InterruptedException {
        await("loaded", () -> v("rsdk_fw_bv_loading_rl").getVisibility() == View.GONE);
    }

    private void awaitShown(String id) throws InterruptedException {
        await(id, () -> v(id).getVisibility() == View.VISIBLE);
    }

    @Test
    public void ballOpensUserCentreWhereThePlayerSignsIn() throws Exception {
        server.addAccount("player1", "secret1");
        SidePanelDialog panel = openPanel("player1", "secret1");
        awaitPage(com.dalterio.module.account.ui.UserMainPage.class);
        assertEquals("player1", text("rsdk_fw_acl_name_tv"));
        await("sign-in state", () -> text("rsdk_fw_acl_sign_in_btn").equals("签到"));
        click("rsdk_fw_acl_sign_in_btn");
        await("signed", () -> text("rsdk_fw_acl_sign_in_btn").equals("已签到"));
        await("points", () -> text("rsdk_fw_acl_vip_points_tv").equals("10"));
        assertEquals(null, shownBall());
        panel.findViewById(ResourceUtils.getIdResource("rsdk_fw_ml_shrink_ibtn", activity)).performClick();
        await("panel closed, ball back", () -> !panel.isShowing() && shownBall() != null);
    }

    @Test
    public void bindPhoneWithTheSentCodeThenLogInWithIt() throws Exception {
        server.addAccount("player2", "secret2");
        openPanel("player2", "secret2");
        click("rsdk_fw_acl_account_safe_ll");
        awaitPage(com.dalterio.module.account.ui.AccountSafeView.class);
        awaitLoaded();
        assertEquals(View.VISIBLE, v("rsdk_fw_as_phone_tips_img").getVisibility());
        click("rsdk_fw_as_ml_phone_rl");
        awaitPage(com.dalterio.module.account.ui.page.BindPhoneView.class);
        type("rsdk_fw_as_b_v_tv", "wrong");
        click("rsdk_fw_as_b_v_next_btn");
        type("rsdk_fw_as_b_v_tv", "secret2");
        click("rsdk_fw_as_b_v_next_btn");
        awaitShown("rsdk_fw_as_b_b_ll");
        type("rsdk_fw_as_b_b_p_et", "13800138000");
        click("rsdk_fw_as_b_b_c_btn");
        await("code sent", () -> PlatformStubServer.smsCode("13800138000") != null && !v("rsdk_fw_as_b_b_c_btn").isEnabled());
        type("rsdk_fw_fw_as_b_b_c_tv", PlatformStubServer.smsCode("13800138000"));
        click("rsdk_fw_as_b_b_c_next_btn");
        awaitShown("rsdk_fw_as_b_s_ll");
        click("rsdk_fw_as_b_s_confirm_btn");
        awaitPage(com.dalterio.module.account.ui.UserMainPage.class);
        assertEquals(1, ucm().pageStack.size());
        FloatWindowManager.dismissDialog();
        assertTrue(logIn("13800138000", "secret2") instanceof Bundle);
        assertEquals("player2", ((Bundle) login[0]).getString("vname"));
    }

    @Test
    public void changeBoundPhoneThroughCodesToOldAndNew() throws Exception {
        server.addAccount("player3", "secret3");
        server.bindMobile("player3", "13900000001");
        openPanel("player3", "secret3");
        click("rsdk_fw_acl_account_safe_ll");
        awaitPage(com.dalterio.module.account.ui.AccountSafeView.class);
        awaitLoaded();
        click("rsdk_fw_as_ml_phone_rl");
        awaitPage(com.dalterio.module.account.ui.BindAccountPage.class);
        assertEquals("139****0001", text("rsdk_fw_as_cb_v_p_tv"));
        click("rsdk_fw_as_cb_v_c_btn");
        await("old code", () -> PlatformStubServer.smsCode("13900000001") != null);
        type("rsdk_fw_as_cb_v_c_tv", PlatformStubServer.smsCode("13900000001"));
        click("rsdk_fw_as_cb_v_next_btn");
        awaitShown("rsdk_fw_as_cb_c_ll");
        type("rsdk_fw_as_cb_c_p_et", "13900000002");
        click("rsdk_fw_as_cb_c_c_btn");
        await("new code", () -> PlatformStubServer.smsCode("13900000002") != null);
        type("rsdk_fw_as_cb_c_c_tv", PlatformStubServer.smsCode("13900000002"));
        click("rsdk_fw_as_cb_v_save_btn");
        awaitShown("rsdk_fw_as_cb_s_ll");
        FloatWindowManager.dismissDialog();
        assertTrue(logIn("13900000002", "secret3") instanceof Bundle);
        assertFalse(logIn("13900000001", "secret3") instanceof Bundle);
    }

    @Test
    public void changePasswordThenLogInWithIt() throws Exception {
        server.addAccount("player4", "oldpass4");
        openPanel("player4", "oldpass4");
        click("rsdk_fw_acl_modify_pwd_ll");
        awaitPage(com.dalterio.module.account.ui.PasswordChangeView.class);
        type("rsdk_fw_pc_v_tv", "oldpass4");
        click("rsdk_fw_pc_v_next_btn");
        awaitShown("rsdk_fw_cp_c_ll");
        type("rsdk_fw_cp_c_p_et", "newpass4");
        type("rsdk_fw_cp_c_pa_et", "newpass5");
        click("rsdk_fw_cp_c_save_btn");
        assertEquals(View.VISIBLE, v("rsdk_fw_cp_c_ll").getVisibility());
        type("rsdk_fw_cp_c_pa_et", "newpass4");
        click("rsdk_fw_cp_c_save_btn");
        awaitShown("rsdk_fw_cp_s_ll");
        click("rsdk_fw_cp_s_confirm_btn");
        awaitPage(com.dalterio.module.account.ui.UserMainPage.class);
        FloatWindowManager.dismissDialog();
        assertTrue(logIn(null, null) instanceof Bundle);
        assertEquals("newpass4", new JSONObject(LoginStorage.getSavedJson(activity)).getString("pwd"));
        assertFalse(logIn("player4", "oldpass4") instanceof Bundle);
    }

    @Test
    public void setNicknameAndAvatarFromPersonalData() throws Exception {
        server.addAccount("player5", "secret5");
        SidePanelDialog panel = openPanel("player5", "secret5");
        click("rsdk_fw_acl_person_data_ll");
        awaitPage(com.dalterio.module.account.ui.UserDetailPage.class);
        click("rsdk_fw_adl_nick_name_ll");
        awaitPage(com.dalterio.module.account.ui.NickNameView.class);
        type("rsdk_fw_snn_name_et", "  小明  ");
        click("rsdk_fw_snn_save_btn");
        awaitPage(com.dalterio.module.account.ui.UserDetailPage.class);
        await("nickname shown", () -> text("rsdk_fw_adl_nick_name_tv").equals("小明"));
        click("rsdk_fw_adl_avatar_ll");
        awaitPage(com.dalterio.module.account.ui.AvatarPickerView.class);
        GridView grid = v("rsdk_fw_sal_avatar_gv");
        await("avatars", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, 2, 2);
        awaitPage(com.dalterio.module.account.ui.UserDetailPage.class);
        FloatWindowManager.dismissDialog();
        assertTrue(logIn(null, null) instanceof Bundle);
        assertEquals("小明", SdkConfig.nickname);
        assertTrue(SdkConfig.avatar, SdkConfig.avatar.endsWith("/sdk/v1/avatar/2.png"));
    }

    @Test
    public void realNameSubmitMarksAWrongNameThenVerifies() throws Exception {
        server.addAccount("player6", "secret6");
        SidePanelDialog panel = openPanel("player6", "secret6");
        click("rsdk_fw_acl_account_safe_ll");
        awaitPage(com.dalterio.module.account.ui.AccountSafeView.class);
        click("rsdk_fw_as_ml_verify_rl");
        awaitPage(com.dalterio.module.account.ui.IdVerifyPage.class);
        awaitLoaded();
        assertEquals(View.VISIBLE, v("rsdk_fw_iv_v_rl").getVisibility());
        type("rsdk_fw_iv_name_et", "Tom");
        type("rsdk_fw_iv_id_et", "11010519491231002X");
        click("rsdk_fw_iv_now_btn");
        // Robolectric lays the panel out but runs no pre-draw pass for it: run the one a frame would.
        await("error text", () -> text("rsdk_fw_iv_name_error_tv").length() > 0);
        v("rsdk_fw_iv_name_error_tv").getViewTreeObserver().dispatchOnPreDraw();
        awaitShown("rsdk_fw_iv_name_error_tv");
        assertEquals(View.GONE, v("rsdk_fw_iv_id_error_tv").getVisibility());
        type("rsdk_fw_iv_name_et", "张三");
        click("rsdk_fw_iv_now_btn");
        await("verified", () -> !panel.isShowing());
        assertTrue(SdkConfig.realNameVerified);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertNotNull(findText(tip.getWindow().getDecorView(), "实名认证成功，请重新登录游戏！"));
    }

    @Test
    public void unlinkQqFromAssociatedAccounts() throws Exception {
        server.addAccount("player7", "secret7");
        server.linkThirdLogin("player7", "qq", "UQ7", "QQ玩家");
        MUmengConfig.isShowQQ = true;
        openPanel("player7", "secret7");
        click("rsdk_fw_acl_account_safe_ll");
        awaitPage(com.dalterio.module.account.ui.AccountSafeView.class);
        click("rsdk_fw_as_ml_associated_rl");
        awaitPage(com.dalterio.module.account.ui.AssociatedAccountPage.class);
        awaitLoaded();
        assertEquals("QQ玩家", text("rsdk_fw_associated_qq_name"));
        assertEquals(View.VISIBLE, v("rsdk_fw_associated_wechat_go").getVisibility());
        click("rsdk_fw_associated_qq_name");
        awaitPage(com.dalterio.module.account.ui.RelieveHasPwdPage.class);
        assertTrue(text("rsdk_fw_account_relieve_tips1"), text("rsdk_fw_account_relieve_tips1").contains("player7"));
        click("rsdk_fw_account_relieve_right_now");
        awaitPage(com.dalterio.module.account.ui.RelieveSuccessPage.class);
        click("rsdk_fw_account_relieve_confirm");
        awaitPage(com.dalterio.module.account.ui.AssociatedAccountPage.class);
        awaitLoaded();
        assertEquals(View.VISIBLE, v("rsdk_fw_associated_qq_go").getVisibility());
        assertEquals(View.GONE, v("rsdk_fw_associated_qq_name").getVisibility());
        assertEquals(3, ucm().pageStack.size());
    }

    @Test
    public void visitorBindsANewPhoneThenLogsInWithIt() throws Exception {
        server.addAccount("yk100", "guest100");
        assertTrue(logIn("yk100", "guest100") instanceof Bundle);
        // A visitor is what LoginManager records for a login of type "3".
        SdkConfig.isThirdLogin = true;
        SdkStore.setSdkBooleanVisitor(activity, true);
        View ball = ball();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        await("panel", () -> ShadowDialog.getLatestDialog() instanceof SidePanelDialog);
        SidePanelDialog panel = (SidePanelDialog) ShadowDialog.getLatestDialog();
        assertEquals("绑定", text("rsdk_fw_acl_sign_in_btn"));
        assertEquals(View.GONE, v("rsdk_fw_acl_account_safe_ll").getVisibility());
        click("rsdk_fw_acl_sign_in_btn");
        awaitPage(com.dalterio.module.account.ui.BindPhonePage.class);
        type("rsdk_fw_ba_p_p_et", "13700000007");
        click("rsdk_fw_ba_a_next_btn");
        awaitPage(com.dalterio.module.account.ui.BindUnregisteredView2.class);
        await("code sent", () -> PlatformStubServer.smsCode("13700000007") != null);
        type("rsdk_fw_ba_p_c_et", PlatformStubServer.smsCode("13700000007"));
        type("rsdk_fw_ba_p_pwd_et", "phone777");
        type("rsdk_fw_ba_p_pwd_confirm_et", "phone777");
        click("rsdk_fw_ba_p_bind_btn");
        await("bound", () -> !panel.isShowing());
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "账号绑定成功，请重新登录游戏！"));
        assertTrue(logIn("13700000007", "phone777") instanceof Bundle);
        assertEquals("yk100", SdkConfig.vname);
    }

    private static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private int id(String name) {
        return ResourceUtils.getIdResource(name, activity);
    }

    @Test
    public void ballCollapsesSnapsToAnEdgeAndHidesInTheHideZone() throws Exception {
        server.addAccount("player8", "secret8");
        assertTrue(logIn("player8", "secret8") instanceof Bundle);
        View ball = ball();
        int width = com.dalterio.framework.utils.ScreenUtils.getScreenWidth(activity);
        int height = com.dalterio.framework.utils.ScreenUtils.getScreenHeight(activity);
        assertEquals(View.VISIBLE, ball.findViewById(id("rsdk_fw_bl_logo_img")).getVisibility());
        await("collapsed after 2 s", () -> ball.findViewById(id("rsdk_fw_bl_logo_img")).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, ball.findViewById(id("rsdk_fw_bl_right_img")).getVisibility());
        // Dragged to the right half and let go away from the hide zone: it docks on the right edge.
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_MOVE, width * 3 / 4f, height / 3f);
        touch(ball, MotionEvent.ACTION_UP, width * 3 / 4f, height / 3f);
        assertEquals(width, SdkStore.getFwLastX(activity));
        await("collapsed on the right", () -> ball.findViewById(id("rsdk_fw_bl_left_img")).getVisibility() == View.VISIBLE);
        // Dragged into the hide zone at the bottom centre: the zone shows, the drop asks to hide.
        int hideY = height - com.dalterio.framework.utils.DimenUtils.dpToPx(activity, 75);
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_MOVE, width / 2f, hideY);
        assertNotNull(hideZone());
        touch(ball, MotionEvent.ACTION_UP, width / 2f, hideY);
        assertEquals(null, hideZone());
        assertEquals(null, shownBall());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof HideTipsDialog && ask.isShowing());
        await("hide dialog shown", () -> ask.findViewById(id("rsdk_fw_ht_cancel_btn")).hasOnClickListeners());
        ask.findViewById(id("rsdk_fw_ht_cancel_btn")).performClick();
        await("ball back", () -> shownBall() != null);
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ball, MotionEvent.ACTION_MOVE, width / 2f, hideY);
        touch(ball, MotionEvent.ACTION_UP, width / 2f, hideY);
        await("asked again", () -> ask.isShowing());
        ask.findViewById(id("rsdk_fw_ht_hide_btn")).performClick();
        assertFalse(SdkStore.isFwBallSwitch(activity));
        sdk.onLoginSuccess();
        sdk.getCoreModule().onResume();
        assertEquals(null, shownBall());
        // The next login turns the switch on again and brings the ball back at half height.
        assertTrue(logIn(null, null) instanceof Bundle);
        await("ball recovered", () -> shownBall() != null);
        assertEquals(height / 2, ((android.view.WindowManager.LayoutParams) shownBall().getLayoutParams()).y);
    }

    private View hideZone() {
        for (View w : windows()) {
            if (w.getContext() == activity && w.findViewById(id("rsdk_fw_bh_img")) != null) return w;
        }
        return null;
    }

    @Test
    public void reminderDotsAndRedPointsClearOnceTheEntriesAreOpened() throws Exception {
        server.addAccount("player9", "secret9");
        assertTrue(logIn("player9", "secret9") instanceof Bundle);
        assertEquals(View.VISIBLE, ball().findViewById(id("rsdk_fw_msg_point")).getVisibility());
        SidePanelDialog panel = openPanel(null, null);
        TextView my = (TextView) findText(panel.getWindow().getDecorView(), "我的");
        assertNotNull(my.getCompoundDrawables()[2]);
        await("safety dot", () -> v("rsdk_fw_acl_account_safe_points_v").getVisibility() == View.VISIBLE);
        await("profile dot", () -> v("rsdk_fw_acl_account_selfMessage_points_v").getVisibility() == View.VISIBLE);
        click("rsdk_fw_acl_person_data_ll");
        awaitPage(com.dalterio.module.account.ui.UserDetailPage.class);
        click("rsdk_fw_header_back_rl");
        awaitPage(com.dalterio.module.account.ui.UserMainPage.class);
        assertEquals(View.GONE, v("rsdk_fw_acl_account_selfMessage_points_v").getVisibility());
        assertNotNull(my.getCompoundDrawables()[2]);
        click("rsdk_fw_acl_account_safe_ll");
        awaitPage(com.dalterio.module.account.ui.AccountSafeView.class);
        awaitLoaded();
        assertEquals(View.VISIBLE, v("rsdk_fw_as_verify_tips_img").getVisibility());
        click("rsdk_fw_as_ml_verify_rl");
        awaitPage(com.dalterio.module.account.ui.IdVerifyPage.class);
        click("rsdk_fw_header_back_rl");
        awaitPage(com.dalterio.module.account.ui.AccountSafeView.class);
        assertEquals(View.GONE, v("rsdk_fw_as_verify_tips_img").getVisibility());
        assertNotNull(my.getCompoundDrawables()[2]);
        click("rsdk_fw_as_ml_phone_rl");
        awaitPage(com.dalterio.module.account.ui.page.BindPhoneView.class);
        click("rsdk_fw_header_back_rl");
        awaitPage(com.dalterio.module.account.ui.AccountSafeView.class);
        click("rsdk_fw_header_back_rl");
        awaitPage(com.dalterio.module.account.ui.UserMainPage.class);
        assertEquals(View.GONE, v("rsdk_fw_acl_account_safe_points_v").getVisibility());
        assertEquals(null, my.getCompoundDrawables()[2]);
        panel.findViewById(id("rsdk_fw_ml_shrink_ibtn")).performClick();
        await("ball back", () -> shownBall() != null);
        assertEquals(View.GONE, shownBall().findViewById(id("rsdk_fw_msg_point")).getVisibility());
    }

    @Test
    public void gameDrivenFlowsOpenTheirAccountPages() throws Exception {
        server.addAccount("player10", "secret10");
        assertTrue(logIn("player10", "secret10") instanceof Bundle);
        ball();
        sdk.onStart();
        assertFalse(ShadowDialog.getLatestDialog() instanceof SidePanelDialog);
        sdk.resumeSdk();
        await("safe flow", () -> ShadowDialog.getLatestDialog() instanceof SidePanelDialog && ShadowDialog.getLatestDialog().isShowing());
        awaitPage(com.dalterio.module.account.ui.page.BindPhoneView.class);
        assertEquals(View.VISIBLE, v("rsdk_fw_as_b_v_ll").getVisibility());
        assertEquals(2, ucm().pageStack.size());
        sdk.onStart();
        awaitPage(com.dalterio.module.account.ui.IdVerifyPage.class);
        sdk.onStop();
        awaitPage(com.dalterio.module.account.ui.BindPhonePage.class);
        sdk.checkPassword();
        awaitPage(com.dalterio.module.account.ui.page.BindPhoneView.class);
        SidePanelDialog first = (SidePanelDialog) ShadowDialog.getLatestDialog();
        sdk.pauseSdk();
        await("bind-phone flow", () -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        awaitPage(com.dalterio.module.account.ui.BindPhonePage.class);
        assertEquals(2, ucm().pageStack.size());
        assertFalse(UserCenterManager.pendingVisitorBindPhone || UserCenterManager.pendingSafeBind);
    }

    /** Taps a side item, later than the 400 ms (wall clock) that would count as a second tap. */
    private void clickSide(SidePanelDialog panel, String label) throws InterruptedException {
        Thread.sleep(410);
        tapSide(panel, label);
    }

    private void tapSide(SidePanelDialog panel, String label) {
        View item = findText(panel.findViewById(id("rsdk_fw_ml_side_ll")), label);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
    }

    @Test
    public void sideItemsSwitchBetweenTheServerItemsMoreAndUserTabs() throws Exception {
        server.addAccount("player11", "secret11");
        SidePanelDialog panel = openPanel("player11", "secret11");
        clickSide(panel, "实名认证");
        assertTrue(SidePanelDialog.currentPanel instanceof FloatPageOne);
        assertTrue(SidePanelDialog.currentPanel.getPageStack().peek() instanceof com.dalterio.module.more.RealNameVerifyView);
        clickSide(panel, "设置");
        assertTrue(SidePanelDialog.currentPanel instanceof FloatPageTwo);
        assertTrue(SidePanelDialog.currentPanel.getPageStack().peek() instanceof com.dalterio.module.more.SettingPage);
        clickSide(panel, "更多");
        assertTrue(SidePanelDialog.currentPanel instanceof MainPage);
        assertTrue(SidePanelDialog.currentPanel.getPageStack().peek() instanceof com.dalterio.module.more.MorePage);
        clickSide(panel, "我的");
        assertTrue(SidePanelDialog.currentPanel instanceof UserCenterManager);
        click("rsdk_fw_acl_account_safe_ll");
        awaitPage(com.dalterio.module.account.ui.AccountSafeView.class);
        // A second tap on the open tab within 400 ms starts it over from its root.
        tapSide(panel, "我的");
        awaitPage(com.dalterio.module.account.ui.UserMainPage.class);
        assertEquals(1, ucm().pageStack.size());
        panel.onBackPressed();
        await("back at the root closes the panel", () -> !panel.isShowing());
    }
}
