/*
 * PlatformCore is the platform object behind PlatformMsdkBridge, and it registers itself as that
 * bridge's platform when constructed. Each m-prefixed hook does nothing here. The three mIsSupport
 * checks return false, so with no subclass no channel work runs and certification reports itself
 * unsupported. A channel integration subclasses this and overrides only the hooks it needs; the
 * bridge then reaches the override through the registered instance.
 */
package com.dalterio.msdk.platform.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.msdk.core.PlatformMsdkBridge;

import java.util.HashMap;

/**
 * 平台对象：PlatformMsdkBridge 提供SDK接口，m 开头的方法是渠道SDK的接入点。
 * 本类即自有平台，渠道接入点均为空实现；接入渠道时由子类覆盖。
 */
public class PlatformCore extends PlatformMsdkBridge {

    public PlatformCore() {
        // This runs inside the superclass part of construction, before any subclass field
        // initializers. A subclass instance is therefore registered while its own fields still
        // hold default values, and it must not rely on them being set if the bridge calls back at
        // once.
        setPlatform(this);
    }

    /**
     * Empty here; a channel subclass puts its SDK initialisation in an override of this hook.
     */
    public void mInit(Context context) {
    }

    public void mUserLogin(Context context) {
    }

    public void mUserSwitch(Context context) {
    }

    public void mUserPay(Context context, HashMap<String, String> payInfos) {
    }

    public void mExitGame(Context context) {
    }

    public void mCallExtendsAPI(Bundle bundle) {
    }

    public void mSubmitExtendsInfo(String type, HashMap<String, String> infos) {
    }

    public void mRoleCreate(HashMap<String, String> roleInfos) {
    }

    public void mRoleEnterGame(HashMap<String, String> roleInfos) {
    }

    public void mRoleUpdate(HashMap<String, String> roleInfos) {
    }

    public void mRoleUpgrade(HashMap<String, String> roleInfos) {
    }

    public void mOnStart() {
    }

    public void mOnResume() {
    }

    public void mOnPause() {
    }

    public void mOnStop() {
    }

    public void mOnRestart() {
    }

    public void mOnDestroy() {
    }

    public void mOnNewIntent(Intent intent) {
    }

    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void mOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void mOnConfigurationChanged(Configuration newConfig) {
    }

    public void mOnWindowFocusChanged(boolean hasFocus) {
    }

    public void mGetCertificationInfo(RSResultCallback callback) {
    }

    public void mGetPlatformCertificationInfo(RSResultCallback callback) {
    }

    public void mShowCertificationPage(RSResultCallback callback, boolean cancelable) {
    }

    public void mShowPlatformCertificationPage(RSResultCallback callback) {
    }

    /**
     * Returning false here and in the next two checks tells callers that this default platform
     * offers no certification. A subclass that implements the certification hooks must also
     * override the matching check to return true.
     */
    public boolean mIsSupportCertification() {
        return false;
    }

    public boolean mIsSupportCertificationInfo() {
        return false;
    }

    public boolean mIsSupportCertificationPage() {
        return false;
    }
}
