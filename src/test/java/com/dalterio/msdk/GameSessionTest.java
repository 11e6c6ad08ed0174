package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.SigningInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.config.SdkStore;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.common.ServiceDialog;
import com.dalterio.module.exit.config.ExitConfig;
import com.dalterio.module.googletranslate.GoogleTranslateListener;
import com.dalterio.module.pay.PayDialog;
import com.dalterio.module.pay.RSDKPayActivity;
import com.dalterio.module.pay.SelectMoneyDialog;
import com.dalterio.msdk.core.MsdkManager;
import com.dalterio.msdk.init.InitHelper;
import com.dalterio.stubserver.PlatformStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared setup of the SDK tests: stand-in server, the game's Activity, SJoyMSDK init and the account login page. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameSessionTest {

    protected PlatformStubServer server;
    protected Activity activity;
    protected final List<String> game = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Singletons and MsdkManager's static flags outlive a test in this JVM: start from none.
        setStatic(SJoyMSDK.class, "instance", null);
        setStatic(SJoyMSDK.class, "platform", null);
        for (String f : new String[]{"initialized", "loggedIn", "loggedOut", "pendingLogin", "pendingSwitch"}) {
            setStatic(MsdkManager.class, f, false);
        }
        InitHelper.setInitializing(false);
        server = new PlatformStubServer("demo_app_key").start();
        System.setProperty("sdk.server", server.baseUrl());
        server.setNoticeState(0);
        server.addAccount("player1", "secret1");
        // An unsigned host package, as Robolectric installs it but with the signing info a device always gives.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signingInfo =
                Shadow.newInstanceOf(SigningInfo.class);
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
        f.set(null, value);
    }

    protected SJoyMsdkCallback gameCallback() {
        return new SJoyMsdkCallback() {
            public void onInitSuccess() { game.add("init"); }
            public void onInitFail(String m) { game.add("initFail " + m); }
            public void onLoginSuccess(Bundle b) { game.add("login " + b.getString("uid")); }
            public void onLoginFail(String m) { game.add("loginFail " + m); }
            public void onUserSwitchSuccess(Bundle b) { game.add("switch"); }
            public void onUserSwitchFail(String m) { game.add("switchFail " + m); }
            public void onLogoutSuccess() { game.add("logout"); }
            public void onLogoutFail(String m) { game.add("logoutFail " + m); }
            public void onPaySuccess(Bundle b) { game.add("pay"); }
            public void onPayFail(String m) { game.add("payFail " + m); }
            public void onExitGameSuccess() { game.add("exit"); }
            public void onExitGameFail() { game.add("exitFail"); }
        };
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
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
            throw new AssertionError("no " + entry + " in " + game);
        }
    }

    protected static View view(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    protected static void click(View root, String id) {
        view(root, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static View shown(Class<? extends Dialog> type) throws InterruptedException {
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** The game's init and login: account login page, then the welcome banner. */
    protected void initAndLogin() throws Exception {
        sdk().doInit(activity, "demo_app_key", gameCallback());
        awaitGame("init");
        sdk().userLogin(activity);
        View login = shown(com.dalterio.module.login.LoginDialog.class);
        click(login, "rsdk_user_main_login_ra_agree_ibtn");
        click(login, "rsdk_user_main_login_btn3_n3");
        ((EditText) view(login, "rsdk_user_login_user_name_et")).setText("player1");
        ((EditText) view(login, "rsdk_user_login_user_pwd_et")).setText("secret1");
        click(login, "rsdk_user_login_login_btn");
        await(() -> SdkConfig.accessToken != null);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        awaitGame("login 10001");
    }

    protected static SJoyMSDK sdk() {
        return SJoyMSDK.getInstance();
    }

    protected static HashMap<String, String> role(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        m.put("roleId", "r1");
        m.put("roleName", "勇者");
        m.put("roleLevel", "10");
        m.put("serverId", "s1");
        m.put("serverName", "一区");
        m.put("vip", "2");
        m.put("partyName", "星辰");
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    protected boolean reported(String path, String text) {
        return server.reports().stream().anyMatch(r -> r.startsWith(path + " ") && r.contains(text));
    }

    /** Calls a JavaScript bridge method the way the page's script does. */
    protected static void invoke(Object bridge, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(name, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
        ShadowLooper.idleMainLooper();
    }
}
