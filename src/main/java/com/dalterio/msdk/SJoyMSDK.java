/*
 * The game-facing entry point is a double-checked singleton. It forwards every MsdkInterface call,
 * plus certification, translation, role-task, chat and online-role extras, to one MsdkManager
 * created with it. It also owns two lazily built values: the static PlatformCore, and the AppBean
 * that MAppConfig reads from assets. No call does work of its own beyond these caches; results
 * come back through the manager's callbacks.
 */
package com.dalterio.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.framework.callback.RSCertificationCallback;
import com.dalterio.framework.callback.RSPolicyResult;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.callback.RSServiceIssueCallback;
import com.dalterio.module.googletranslate.GoogleTranslateListener;
import com.dalterio.msdk.core.MsdkManager;
import com.dalterio.msdk.interfaces.MsdkInterface;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.msdk.platform.ysdk.ScreenCaptureDrawable;

import java.util.HashMap;

/**
 * SDK对游戏的入口
 */
public class SJoyMSDK implements MsdkInterface {

    /**
     * volatile is needed for the double-checked lock, so another thread cannot see a reference to
     * a partly constructed instance.
     */
    private static volatile SJoyMSDK instance;
    /**
     * Static and independent of the singleton instance; it is created only inside getPlatform.
     */
    private static PlatformCore platform;

    /**
     * Final and created with the facade, so every forwarded call reaches the same manager state.
     */
    private final MsdkManager manager = new MsdkManager();
    /**
     * Cached after the first read. When the assets file is missing, initConfig still returns an
     * empty AppBean, and that empty bean is cached, so later calls do not read the file again.
     */
    private AppBean appBean;

    private SJoyMSDK() {
    }

    public static SJoyMSDK getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (SJoyMSDK.class) {
                if (instance == null) {
                    instance = new SJoyMSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 唯一的平台对象，由 MsdkManager 在初始化平台时取用
     */
    public static synchronized PlatformCore getPlatform() {
        // static synchronized locks SJoyMSDK.class, the same monitor getInstance holds while it
        // creates the instance.
        if (platform == null) {
            platform = new PlatformCore();
        }
        return platform;
    }

    /**
     * Locks the instance, not the class, so it does not contend with getInstance or getPlatform.
     * The first call also makes initConfig write ids and versions into SdkStore.
     */
    public synchronized AppBean getAppConfig(Context context) {
        if (appBean == null) {
            appBean = MAppConfig.initConfig(context);
        }
        return appBean;
    }

    public void applyPolicy(Context context, String appKey, RSPolicyResult result) {
        // Not part of MsdkInterface; it is reachable only through this class.
        manager.applyPolicy(context, appKey, result);
    }

    @Override
    public void doInit(Context context, String appKey, SJoyMsdkCallback callback) {
        // The callback given here goes to the manager; it is the only SJoyMsdkCallback the facade
        // ever receives.
        manager.doInit(context, appKey, callback);
    }

    @Override
    public void userLogin(Context context) {
        manager.userLogin(context);
    }

    @Override
    public void userSwitch(Context context) {
        manager.userSwitch(context);
    }

    @Override
    public void userPay(Context context, HashMap<String, String> payInfos) {
        manager.userPay(context, payInfos);
    }

    @Override
    public void doExitGame(Context context) {
        manager.doExitGame(context);
    }

    @Override
    public void roleCreate(HashMap<String, String> roleInfos) {
        manager.roleCreate(roleInfos);
    }

    @Override
    public void roleEnterGame(HashMap<String, String> roleInfos) {
        manager.roleEnterGame(roleInfos);
    }

    @Override
    public void roleUpdate(HashMap<String, String> roleInfos) {
        manager.roleUpdate(roleInfos);
    }

    @Override
    public void roleUpgrade(HashMap<String, String> roleInfos) {
        manager.roleUpgrade(roleInfos);
    }

    public void submitRoleTask(HashMap<String, String> infos) {
        // submitRoleTask and submitChatData are extras outside MsdkInterface, like the
        // certification and translation methods below.
        manager.submitRoleTask(infos);
    }

    public void submitChatData(HashMap<String, String> infos) {
        manager.submitChatData(infos);
    }

    @Override
    public void submitExtendsInfo(String type, HashMap<String, String> infos) {
        manager.submitExtendsInfo(type, infos);
    }

    @Override
    public void callExtendsAPI(Bundle bundle) {
        manager.callExtendsAPI(bundle);
    }

    @Override
    public void openSdkCustomerService(Context context) {
        manager.openSdkCustomerService(context);
    }

    @Override
    public void openSdkWebPage(Context context, String targetUrl, String type) {
        manager.openSdkWebPage(context, targetUrl, type);
    }

    public String getOpenId() {
        // Returns whatever the manager currently holds.
        return manager.getOpenId();
    }

    public void notifyOnlineRole(Activity activity) {
        manager.notifyOnlineRole(activity);
    }

    public void logoutRoleOnline() {
        manager.logoutRoleOnline();
    }

    public void showCertificationPage(RSResultCallback callback) {
        manager.showCertificationPage(callback);
    }

    public void getCertificationInfo(RSResultCallback callback) {
        manager.getCertificationInfo(callback);
    }

    public void requestVerifyUserInfo(RSCertificationCallback callback) {
        manager.requestVerifyUserInfo(callback);
    }

    public boolean isSupportCertificationPage() {
        return manager.isSupportCertificationPage();
    }

    public boolean isSupportCertificationInfo() {
        return manager.isSupportCertificationInfo();
    }

    public void setServiceIssueCallback(RSServiceIssueCallback callback) {
        manager.setServiceIssueCallback(callback);
    }

    public void setScreenCaptureDrawable(ScreenCaptureDrawable drawable) {
        manager.setScreenCaptureDrawable(drawable);
    }

    public void detectLanguage(String text, GoogleTranslateListener listener) {
        manager.detectLanguage(text, listener);
    }

    public void checkSupportLanguage(String language, String displayLanguage, GoogleTranslateListener listener) {
        manager.checkSupportLanguage(language, displayLanguage, listener);
    }

    public void translate(String text, String source, String target, GoogleTranslateListener listener) {
        manager.translate(text, source, target, listener);
    }

    @Override
    public void onStart() {
        // The lifecycle methods from here down pass each activity event to the manager unchanged,
        // with no state kept in this class.
        manager.onStart();
    }

    @Override
    public void onResume() {
        manager.onResume();
    }

    @Override
    public void onPause() {
        manager.onPause();
    }

    @Override
    public void onStop() {
        manager.onStop();
    }

    @Override
    public void onRestart() {
        manager.onRestart();
    }

    @Override
    public void onDestroy() {
        manager.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        manager.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code, result code and Intent are forwarded as received.
        manager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        manager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        manager.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        manager.onWindowFocusChanged(hasFocus);
    }
}
