/*
 * Drives the SDK entry object through init, login and pay from a Robolectric Activity, with each
 * test talking to a PlatformStubServer that the sdk.server system property points the SDK at. A
 * callback turns each SDK answer into a short string in calls, so tests assert on the exact order
 * of answers the game receives. Each test starts from a fresh entry. The init helper then starts
 * init, waits for the agreement dialog, confirms it and waits for the init answer, and the login
 * helper types an account into the login dialog's fields. Waiting means polling while idling the
 * main looper, so work posted to the UI thread gets to run.
 */
package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterio.module.common.ConfirmDialog;
import com.dalterio.module.common.NetworkErrorDialog;
import com.dalterio.module.common.UserProtocolDialog;
import com.dalterio.module.login.LoginDialog;
import com.dalterio.module.pay.PayDialog;
import com.dalterio.msdk.core.MsdkManager;
import com.dalterio.msdk.init.InitHelper;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.stubserver.PlatformStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The game's entry SJoyMSDK called from an Activity, against the stand-in platform server. */
@RunWith(RobolectricTestRunner.class)
public class SJoyMSDKTest {

    private PlatformStubServer server;
    private Activity game;
    /**
     * Ordered record of what the game was told: the bare name for successes, and the name plus
     * message for failures that carry one, e.g. "payFail pay_cancel".
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Set only by onLoginSuccess; login() stops waiting once it is non-null.
     */
    private Bundle loginBundle;
    private SJoyMSDK sdk;

    private final SJoyMsdkCallback callback = new SJoyMsdkCallback() {
        public void onInitSuccess() { calls.add("init"); }
        public void onInitFail(String m) { calls.add("initFail " + m); }
        public void onLoginSuccess(Bundle b) { loginBundle = b; calls.add("login"); }
        public void onLoginFail(String m) { calls.add("loginFail " + m); }
        public void onUserSwitchSuccess(Bundle b) { calls.add("switch"); }
        public void onUserSwitchFail(String m) { calls.add("switchFail " + m); }
        public void onLogoutSuccess() { calls.add("logout"); }
        public void onLogoutFail(String m) { calls.add("logoutFail " + m); }
        public void onPaySuccess(Bundle b) { calls.add("pay"); }
        public void onPayFail(String m) { calls.add("payFail " + m); }
        public void onExitGameSuccess() { calls.add("exit"); }
        public void onExitGameFail() { calls.add("exitFail"); }
    };

    /** A fresh entry (and with it a fresh MsdkManager): the game starts again. */
    private void newEntry() throws Exception {
        // Clears the static instance field by reflection, so the next entry is built anew instead
        // of reusing the one from an earlier step of the same test.
        Field instance = SJoyMSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // InitHelper's in-progress flag is static, so clearing the instance alone would leave it
        // as the previous init set it.
        InitHelper.setInitializing(false);
        sdk = BehindSignatureCheck.entry();
    }

    @Before
    public void setUp() throws Exception {
        newEntry();
        // The server is created with the same app key that doInit passes, and its base URL is
        // published through sdk.server before any SDK call is made.
        server = new PlatformStubServer("demo_app_key").start();
        System.setProperty("sdk.server", server.baseUrl());
        // setup() takes the Activity through create, start and resume, so dialogs can attach to a
        // live window.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clearing the property here undoes tests that repointed sdk.server at a closed port, so
        // the next test starts clean.
        System.clearProperty("sdk.server");
        server.stop();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 5 ms for up to 8 s; each round idles the main looper so posted callbacks and
        // dialog shows run, and a timeout fails with the callbacks seen so far.
        for (long end = System.currentTimeMillis() + 8000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out; callbacks: " + calls, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private Dialog shown(Class<? extends Dialog> type) {
        // Only the latest dialog is considered: if a newer dialog of another type is on top, or
        // the latest one is no longer showing, the result is null rather than an older match.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && type.isInstance(d) ? d : null;
    }

    private <T extends View> T view(Dialog d, String id) {
        // Resolves the id from its resource name at run time, so tests can name views as strings.
        return d.findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName()));
    }

    private void init() throws InterruptedException {
        sdk.doInit(game, "demo_app_key", callback);
        // A first doInit is expected to ask for the user agreement before it reports success.
        await(() -> shown(UserProtocolDialog.class) != null);
        assertEquals("用户协议与隐私政策", ((TextView) view(shown(UserProtocolDialog.class), "rsdk_user_protocol_title")).getText().toString());
        view(shown(UserProtocolDialog.class), "rsdk_user_protocol_tv_confirm").performClick();
        // Confirming the agreement is the only action taken, so the init answer must follow from
        // it.
        await(() -> calls.contains("init"));
    }

    private void login(String account, String password) throws InterruptedException {
        sdk.userLogin(game);
        await(() -> shown(LoginDialog.class) != null);
        Dialog login = shown(LoginDialog.class);
        // This button is clicked before the account fields are filled, and the looper is idled so
        // its effect is applied before typing.
        view(login, "rsdk_user_main_login_btn3_n3").performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) view(login, "rsdk_user_login_user_name_et")).setText(account);
        ((EditText) view(login, "rsdk_user_login_user_pwd_et")).setText(password);
        view(login, "rsdk_user_login_login_btn").performClick();
        await(() -> {
            // Each poll also advances the main looper clock by one second, so steps posted with a
            // delay after the login request can run; the wait ends on a success bundle or on any
            // loginFail entry.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return loginBundle != null || calls.stream().anyMatch(c -> c.startsWith("loginFail"));
        });
    }

    /**
     * Builds a complete order; each call returns a new map, so a test can blank one field without
     * changing later orders.
     */
    private static HashMap<String, String> order() {
        HashMap<String, String> o = new HashMap<>();
        o.put("money", "6");
        o.put("order_no", "G1001");
        o.put("order_name", "60 钻石");
        o.put("order_ext", "ext");
        o.put("role_id", "r1");
        o.put("role_name", "勇者");
        o.put("role_level", "10");
        o.put("server_id", "s1");
        o.put("server_name", "一区");
        // prepare_id is empty in every order, yet the confirmed pay in the last test reaches the
        // pay page, so an empty value here is not treated as a missing field.
        o.put("prepare_id", "");
        return o;
    }

    @Test
    public void initOnAHostNotSignedWithTheGenuineKeyIsRefused() throws Exception {
        // Unlike newEntry, this clears the instance and then goes through getInstance, after
        // giving the package its own signing certificate.
        Field instance = SJoyMSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(signingInfo)).setSignatures(new Signature[]{new Signature("3082010a0282010100c0ffee")});
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the signing info in Robolectric's package manager, so the SDK reads a signature
        // other than the one it accepts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signingInfo;
        SJoyMSDK.getInstance().doInit(game, "demo_app_key", callback);
        ShadowLooper.idleMainLooper();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertEquals("非正版应用", shadowOf(refused).getMessage().toString());
        // The refusal comes before any answer: the game hears nothing until the dialog's button is
        // pressed.
        assertTrue(calls.isEmpty());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing the positive button is expected to report exit to the game, and nothing else.
        assertEquals(List.of("exit"), calls);
    }

    @Test
    public void initSucceedsOnceAgreedAndWithServerDownShowsNetworkDialogUntilRetry() throws Exception {
        init();
        assertEquals(List.of("init"), calls);
        // The game starts again: the agreement once accepted is not asked again.
        newEntry();
        sdk.doInit(game, "demo_app_key", callback);
        // Waiting for a second entry without handling any dialog shows the earlier acceptance was
        // kept across entries.
        await(() -> calls.size() == 2);
        assertEquals(List.of("init", "init"), calls);
        assertNull(shown(UserProtocolDialog.class));

        newEntry();
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so the SDK's connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("sdk.server", "http://127.0.0.1:" + s.getLocalPort());
        }
        sdk.doInit(game, "demo_app_key", callback);
        await(() -> shown(NetworkErrorDialog.class) != null);
        Dialog down = shown(NetworkErrorDialog.class);
        // Only the end of the message is checked; the 0 there matches the code 0 that OpenHttpTest
        // expects when a connection is refused.
        assertTrue(((TextView) view(down, "rsdk_tv_exit_content")).getText().toString().endsWith("-0】"));
        // While the network dialog is up, the game gets no answer: neither initFail nor a third
        // init.
        assertEquals(List.of("init", "init"), calls);
        // The server is back: retry from the dialog finishes init.
        System.setProperty("sdk.server", server.baseUrl());
        // The property is restored before the click, so the retry reaches the live server and init
        // completes as the third entry.
        view(down, "rsdk_exit_default_retry_btn").performClick();
        await(() -> calls.size() == 3);
        assertEquals(List.of("init", "init", "init"), calls);
    }

    @Test
    public void initWithAnUnreadableNoticeStillAsksForTheAgreement() throws Exception {
        // Makes the notice endpoint answer with a page instead of notice data, so the notice
        // cannot be read.
        server.setGatewayPage("/sdk/v1/notice");
        sdk.doInit(game, "demo_app_key", callback);
        // The notice is fetched once more after 2 s; the agreement then shows without its text.
        await(() -> {
            // Advancing the clock a second per poll lets the delayed refetch, and the dialog after
            // it, run without waiting in real time.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return shown(UserProtocolDialog.class) != null;
        });
        view(shown(UserProtocolDialog.class), "rsdk_user_protocol_tv_confirm").performClick();
        await(() -> calls.contains("init"));
    }

    @Test
    public void accountLoginAnswersTheGameWithTheUid() throws Exception {
        // addAccount returns the uid the server assigns, which the login bundle must carry back.
        String uid = server.addAccount("player01", "secret123");
        init();
        login("player01", "secret123");
        assertEquals(List.of("init", "login"), calls);
        assertEquals(uid, loginBundle.getString("uid"));
        assertNotNull(loginBundle.getString("token"));
    }

    @Test
    public void payOpensThePayPageAndFailsWithAnEmptyFieldOrLoggedOut() throws Exception {
        server.addAccount("player02", "secret123");
        init();
        sdk.userPay(game, order());
        // There is no wait here: the not-logged-in failure is expected at once from userPay, as
        // the second entry after init.
        assertEquals("payFail 支付失败，用户未登录！", calls.get(1));
        login("player02", "secret123");
        HashMap<String, String> missing = order();
        missing.put("role_name", "");
        sdk.userPay(game, missing);
        await(() -> calls.size() > 3);
        // Index 3 because calls already holds init, the first payFail and login.
        assertEquals("payFail 支付参数为空", calls.get(3));

        // With the app config's debug switch on, the order is shown first: cancel is the game's
        // cancel, confirm goes on to pay.
        Field manager = SJoyMSDK.class.getDeclaredField("manager");
        // The debug switch lives on the app config inside the entry's manager, so it is reached by
        // reflection through both private fields; with it on, each pay first shows the order.
        manager.setAccessible(true);
        Field appBean = MsdkManager.class.getDeclaredField("appBean");
        appBean.setAccessible(true);
        ((AppBean) appBean.get(manager.get(sdk))).setDebug(true);
        // A 350 ms pause separates this pay call from the previous one; the same gap comes before
        // the next call.
        Thread.sleep(350);
        sdk.userPay(game, order());
        await(() -> shown(ConfirmDialog.class) != null);
        view(shown(ConfirmDialog.class), "rsdk_common_dl_cancel").performClick();
        await(() -> calls.size() > 4);
        // Cancelling the order dialog comes back to the game as a payFail whose message is
        // pay_cancel.
        assertEquals("payFail pay_cancel", calls.get(4));
        Thread.sleep(350);
        sdk.userPay(game, order());
        await(() -> shown(ConfirmDialog.class) != null);
        view(shown(ConfirmDialog.class), "rsdk_common_dl_confirm").performClick();
        await(() -> shown(PayDialog.class) != null);
        // The pay page is a WebView somewhere in the dialog's view tree, found by walking the
        // decor view.
        WebView web = find((ViewGroup) shown(PayDialog.class).getWindow().getDecorView(), WebView.class);
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The loaded URL carries the order number, amount and login token as query parameters,
        // tying the page to this order and this user.
        assertEquals("/sdk/v1/pay/page", page.getPath());
        assertEquals("G1001", page.getQueryParameter("app_order_no"));
        assertEquals("6", page.getQueryParameter("money"));
        assertEquals(loginBundle.getString("token"), page.getQueryParameter("access_token"));
    }

    /**
     * Depth-first search over children in order; returns the first view of the type, or null when
     * the tree holds none.
     */
    private static <T> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v)) {
                return type.cast(v);
            }
            if (v instanceof ViewGroup && find((ViewGroup) v, type) != null) {
                return find((ViewGroup) v, type);
            }
        }
        return null;
    }
}
