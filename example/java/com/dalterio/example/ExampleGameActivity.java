/*
 * Drives the SDK through a chained sequence. onCreate initializes it with the app key read from
 * the bundled config. The init-success callback starts login, and the login-success callback
 * submits a pay order built by order(). Every other callback only prints a tagged line. Each
 * lifecycle, result and permission method calls super first and then hands the same arguments to
 * the one shared SDK instance.
 */
package com.dalterio.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** The game's part: init in onCreate, then login, then a pay order; every SDK callback is printed. */
public class ExampleGameActivity extends Activity {

    /**
     * The SDK singleton, fetched once when the activity is constructed; the callbacks and every
     * lifecycle forwarder below use this same reference.
     */
    private final SJoyMSDK sdk = SJoyMSDK.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appKey() is evaluated before doInit runs, so a missing or malformed config throws out of
        // onCreate and the SDK is never initialized.
        sdk.doInit(this, appKey(), new SJoyMsdkCallback() {
            // Login is requested from inside the init-success callback rather than right after
            // doInit, so it cannot start before init completes; a failed init stops the flow at
            // onInitFail.
            public void onInitSuccess() { print("onInitSuccess"); sdk.userLogin(ExampleGameActivity.this); }
            public void onInitFail(String message) { print("onInitFail " + message); }
            // Pay is requested only after a successful login, with a freshly built order each
            // time; a Bundle without "uid" prints "null" through string concatenation.
            public void onLoginSuccess(Bundle bundle) { print("onLoginSuccess uid=" + bundle.getString("uid")); sdk.userPay(ExampleGameActivity.this, order()); }
            public void onLoginFail(String message) { print("onLoginFail " + message); }
            public void onUserSwitchSuccess(Bundle bundle) { print("onUserSwitchSuccess uid=" + bundle.getString("uid")); }
            public void onUserSwitchFail(String message) { print("onUserSwitchFail " + message); }
            public void onLogoutSuccess() { print("onLogoutSuccess"); }
            public void onLogoutFail(String message) { print("onLogoutFail " + message); }
            // The whole result Bundle is printed through its toString, so every extra the SDK
            // returns shows up in the log line.
            public void onPaySuccess(Bundle bundle) { print("onPaySuccess " + bundle); }
            public void onPayFail(String message) { print("onPayFail " + message); }
            public void onExitGameSuccess() { print("onExitGameSuccess"); }
            public void onExitGameFail() { print("onExitGameFail"); }
        });
    }

    /** The app key of the shipped config. */
    private String appKey() {
        // try-with-resources closes the asset stream whether parsing succeeds or throws.
        try (InputStream in = getAssets().open("msdk_config.json")) {
            // Reads the whole file as UTF-8 and expects an "app" object holding "app_key";
            // getJSONObject and getString throw when either key is missing, unlike the opt
            // methods.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("app").getString("app_key");
        } catch (Exception e) {
            // Any I/O or JSON error is wrapped with the file name as its message, so a bad config
            // fails loudly in onCreate instead of passing an empty key on.
            throw new IllegalStateException("msdk_config.json", e);
        }
    }

    /**
     * Builds a fixed sample order in which every value, including money and role_level, is a
     * string.
     */
    private static HashMap<String, String> order() {
        HashMap<String, String> order = new HashMap<>();
        order.put("money", "6");
        // The order number is "G" followed by the current epoch milliseconds, so two orders built
        // within the same millisecond get the same number.
        order.put("order_no", "G" + System.currentTimeMillis());
        order.put("order_name", "60 钻石");
        order.put("order_ext", "ext");
        order.put("role_id", "r1");
        order.put("role_name", "勇者");
        order.put("role_level", "10");
        order.put("server_id", "s1");
        order.put("server_name", "一区");
        order.put("prepare_id", "");
        return order;
    }

    /**
     * Writes to standard output with a "[game] " prefix, which sets these lines apart from the
     * runner's "[run] " lines in the same output.
     */
    private static void print(String line) {
        System.out.println("[game] " + line);
    }

    /**
     * Each forwarder calls the framework's super method first and only then the SDK, so the SDK
     * sees each lifecycle step after the activity has handled it.
     */
    @Override protected void onStart() { super.onStart(); sdk.onStart(); }
    @Override protected void onRestart() { super.onRestart(); sdk.onRestart(); }
    @Override protected void onResume() { super.onResume(); sdk.onResume(); }
    @Override protected void onPause() { super.onPause(); sdk.onPause(); }
    @Override protected void onStop() { super.onStop(); sdk.onStop(); }
    @Override protected void onDestroy() { super.onDestroy(); sdk.onDestroy(); }
    @Override protected void onNewIntent(Intent intent) { super.onNewIntent(intent); sdk.onNewIntent(intent); }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); sdk.onActivityResult(requestCode, resultCode, data); }
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { super.onRequestPermissionsResult(requestCode, permissions, grantResults); sdk.onRequestPermissionsResult(requestCode, permissions, grantResults); }
    @Override public void onConfigurationChanged(Configuration newConfig) { super.onConfigurationChanged(newConfig); sdk.onConfigurationChanged(newConfig); }
    @Override public void onWindowFocusChanged(boolean hasFocus) { super.onWindowFocusChanged(hasFocus); sdk.onWindowFocusChanged(hasFocus); }
}
