/*
 * Base class for tests that play a game session against a local PlatformStubServer. setUp clears
 * the static state that SJoyMSDK and MsdkManager keep between tests, starts the server with
 * account player1, marks the signature check as made and builds a bare Activity. initAndSignIn and
 * initAndLogin drive doInit, userLogin and the login dialog by view resource names, while the
 * callback from gameCallback logs each call into game as text. The await helpers poll while idling
 * the main looper, so that posted UI work and background network replies can both complete. view,
 * find and web locate widgets inside the dialogs that shown waits for.
 */
package com.dalterio.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.msdk.core.MsdkManager;
import com.dalterio.msdk.init.InitHelper;
import com.dalterio.stubserver.PlatformStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.*;

/** Stand-in server, the game's Activity, and its SJoyMSDK init and login. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameSessionTest {

    protected PlatformStubServer server;
    protected Activity activity;
    /**
     * Holds entries such as "onInitSuccess" or "onLoginSuccess 10001", appended by the proxy that
     * gameCallback builds.
     */
    protected final List<String> game = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Singletons and MsdkManager's static flags outlive a test in this JVM.
        setStatic(SJoyMSDK.class, "instance", null);
        setStatic(SJoyMSDK.class, "platform", null);
        // Every login-flow flag is reset, so a test never starts in the middle of an earlier
        // test's login.
        for (String f : new String[]{"initialized", "loggedIn", "loggedOut", "pendingLogin", "pendingSwitch"}) {
            setStatic(MsdkManager.class, f, false);
        }
        InitHelper.setInitializing(false);
        server = new PlatformStubServer("demo_app_key").start();
        System.setProperty("sdk.server", server.baseUrl());
        server.setNoticeState(0);
        // The account that initAndSignIn types into the login page.
        server.addAccount("player1", "secret1");
        // Runs after the instance reset above, so the flag is set on the manager of the instance
        // the test will use.
        BehindSignatureCheck.entry();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Let dialog dismiss animations end here, not in the next test's looper.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        System.clearProperty("sdk.server");
        server.stop();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // The field is static, so the target object is null.
        f.set(null, value);
    }

    /** Notes each call as "method arg" (a Bundle by its uid). */
    protected SJoyMsdkCallback gameCallback() {
        // A dynamic proxy answers every SJoyMsdkCallback method, so each callback the SDK makes is
        // logged without a hand-written implementation.
        return (SJoyMsdkCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SJoyMsdkCallback.class}, (p, m, a) -> {
            // Only the first argument is noted, and a Bundle contributes its uid string; a Bundle
            // with uid 10001 passed to onLoginSuccess logs "onLoginSuccess 10001", and a call with
            // no arguments logs the bare method name.
            Object arg = a == null ? null : a[0] instanceof Bundle ? ((Bundle) a[0]).getString("uid") : a[0];
            game.add(m.getName() + (arg == null ? "" : " " + arg));
            return null;
        });
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        // The budget is eight seconds with 5 ms pauses, and each check is preceded by idling the
        // main looper so the awaited state can progress.
        for (long end = System.currentTimeMillis() + 8000; !done.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
        }
    }

    protected void awaitGame(String entry) throws InterruptedException {
        try {
            await(() -> game.contains(entry));
        } catch (AssertionError e) {
            // Rethrown with the calls logged so far, to show what the game heard instead.
            throw new AssertionError("no " + entry + " in " + game);
        }
    }

    protected static View view(View root, String id) {
        // Resolves the id by name in the app package's resources, so views are found by their
        // resource names.
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    protected static void type(View root, String id, String text) {
        ((EditText) view(root, id)).setText(text);
    }

    protected static void click(View root, String id) {
        view(root, id).performClick();
        // Idles after the click, so work the click posts has run before the next step.
        ShadowLooper.idleMainLooper();
    }

    protected static View shown(Class<? extends Dialog> type) throws InterruptedException {
        // Waits until the newest dialog is both of the requested type and showing, then idles once
        // more so its content settles.
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected static View find(View v, Predicate<View> match) {
        // Depth-first search that stops descending once v itself matches, and otherwise returns
        // the first match in child order.
        for (int i = 0; !match.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return match.test(v) ? v : null;
    }

    protected static ShadowWebView web(View v) {
        return shadowOf((WebView) find(v, x -> x instanceof WebView));
    }

    /** The game's init and login: account login page, then the welcome banner. */
    protected void initAndLogin() throws Exception {
        initAndSignIn();
        // The access token is set once the server's login answer has been handled, which is before
        // the welcome banner.
        await(() -> SdkConfig.accessToken != null);
        welcomed();
    }

    /** The game's init and login call, and the player signing in on the account login page. */
    protected void initAndSignIn() throws Exception {
        sdk().doInit(activity, "demo_app_key", gameCallback());
        awaitGame("onInitSuccess");
        sdk().userLogin(activity);
        View login = shown(com.dalterio.module.login.LoginDialog.class);
        // The agreement toggle is pressed before the button that leads on to the account form.
        click(login, "rsdk_user_main_login_ra_agree_ibtn");
        click(login, "rsdk_user_main_login_btn3_n3");
        type(login, "rsdk_user_login_user_name_et", "player1");
        type(login, "rsdk_user_login_user_pwd_et", "secret1");
        click(login, "rsdk_user_login_login_btn");
    }

    /** The welcome banner goes by; then the game hears of the login. */
    protected void welcomed() throws Exception {
        // Moves the looper clock forward five seconds so the delayed welcome banner runs its
        // course.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // 10001 is the uid the server gives player1.
        awaitGame("onLoginSuccess 10001");
    }

    protected static SJoyMSDK sdk() {
        return SJoyMSDK.getInstance();
    }

    protected static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        // Takes keys and values in alternating pairs; an odd count throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    protected static HashMap<String, String> role(String... kv) {
        HashMap<String, String> m = map("roleId", "r1", "roleName", "勇者", "roleLevel", "10", "serverId", "s1",
                "serverName", "一区", "vip", "2", "partyName", "星辰");
        // Extra pairs override the defaults, so role("roleLevel", "11") keeps everything but the
        // level.
        m.putAll(map(kv));
        return m;
    }

    protected static HashMap<String, String> order(String money) {
        // nanoTime gives each order a different number within the run.
        return map("money", money, "order_no", "G" + System.nanoTime(), "order_name", "钻石", "order_ext", "ext", "role_id", "r1",
                "role_name", "勇者", "role_level", "10", "server_id", "s1", "server_name", "一区");
    }

    protected boolean reported(String path, String text) {
        // Each report is recorded as the path, a space and then the body, so the prefix pins the
        // endpoint and the text is searched anywhere in the report.
        return server.reports().stream().anyMatch(r -> r.startsWith(path + " ") && r.contains(text));
    }

    /** Calls a JavaScript bridge method as the page's script does. */
    protected static void invoke(Object bridge, String name, String... args) throws Exception {
        // Bridge methods take either no argument or a single String, and the count of args passed
        // decides which one is looked up.
        Method m = bridge.getClass().getMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[]{String.class});
        m.setAccessible(true);
        // The cast spreads the strings as the argument list instead of passing them as one array
        // argument.
        m.invoke(bridge, (Object[]) args);
        ShadowLooper.idleMainLooper();
    }
}
