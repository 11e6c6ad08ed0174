/*
 * Singleton entry point that forwards every SdkApi call to an SdkController built in init. Until
 * init runs the controller is null, so most methods throw NullPointerException; only
 * onCreateActivity, onPause and getCoreModule check for it. Several hooks call controller methods
 * with different names, and those methods decide what each hook does. It also stores a service
 * issue callback and returns it on request.
 */
package com.dalterio.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.callback.RSServiceIssueCallback;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.sdk.pay.PayInfo;
import com.dalterio.sdk.pay.PayInfoDefaults;

public class SdkFacade implements SdkApi {

    /**
     * A zero-length array used only as the monitor for lazy creation.
     */
    private static byte[] lock = new byte[0];

    /**
     * Declared volatile so the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile SdkFacade instance = null;

    private SdkController impl;

    /**
     * 获取Handler对象
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private RSServiceIssueCallback serviceIssueCallback;


    private SdkFacade() {

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists. The inner
     * check keeps two threads that both passed the first check from each constructing one.
     */
    public static SdkFacade getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SdkFacade();
                }
            }
        }
        return instance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        impl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void login(Context context, RSActionCallback callback) {
        impl.login(context, callback);
    }

    @Override
    public void pay(Context context, PayInfo payInfo, RSActionCallback callback) {
        impl.pay(context, payInfo, callback);
    }

    /**
     * Each call builds a new controller, replacing the previous one and the callbacks it stored.
     */
    @Override
    public void init(Context context, String debug, RSResultCallback callback) {
        impl = new SdkController(context);
        impl.init(context, debug, callback);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        impl.onConfigurationChanged(newConfig);
    }


    @Override
    public void setLogoutCallback(RSResultCallback logoutCallback) {
        impl.setLogoutCallback(logoutCallback);
    }

    /**
     * 设置服务异常回调
     */
    public void setServiceIssueCallback(RSServiceIssueCallback callback) {
        serviceIssueCallback = callback;
    }


    @Override
    public void setGameInfo(PayInfoDefaults info) {
        impl.setGameInfo(info);
    }

    @Override
    public void switchAccount(Context context, RSActionCallback callback) {
        impl.switchAccount(context, callback);
    }

    @Override
    public void exitGame(Context context, RSActionCallback callback) {
        impl.exitGame(context, callback);
    }

    @Override
    public void onNewIntent() {
        impl.onNewIntent();
    }

    @Override
    public void onDestroy() {
        impl.onDestroy();
    }


    @Override
    public void logout() {
        impl.logout();
    }

    /**
     * Shows the float ball through onLoginSuccess, and does nothing before init.
     */
    public void onCreateActivity() {
        if (impl != null) {
            impl.onLoginSuccess();
        }
    }

    /**
     * Calls pauseSdk, which starts the bind-phone flow.
     */
    public void onDestroyActivity() {
        impl.pauseSdk();
    }

    public void onPauseActivity() {
        impl.onCreateActivity();
    }

    public void onWindowFocus() {
        impl.onRestartApp();
    }


    public void onStop() {
        impl.onResumeApp();
    }

    public void onRestart() {
        impl.onStop();
    }

    public void onStart() {
        impl.onStart();
    }

    /**
     * Runs the same password check as showPhoneRegister.
     */
    public void onResume() {
        impl.checkPassword();
    }

    /**
     * Hides the ball through onSwitch, and does nothing before init.
     */
    public void onPause() {
        if (impl != null) {
            impl.onSwitch();
        }
    }

    public void onAppStart() {
        impl.resumeSdk();
    }

    public void showPhoneRegister() {
        impl.checkPassword();
    }

    public void showVerify() {
        impl.onStart();
    }

    public void showVisitor() {
        impl.onStop();
    }

    /**
     * Returns null before init and after the controller releases its modules.
     */
    public FloatWindowManager getCoreModule() {
        if (impl == null) {
            return null;
        }
        return impl.getCoreModule();
    }

    public RSServiceIssueCallback getServiceIssueCallback() {
        return serviceIssueCallback;
    }

}
