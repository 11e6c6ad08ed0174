/*
 * Lists the calls a game makes on the SDK: init with an app key, account and payment actions, role
 * reports passed as string maps, extension hooks, service pages, and the activity lifecycle and
 * result events. Every method returns void.
 */
package com.dalterio.msdk.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.msdk.SJoyMsdkCallback;

import java.util.HashMap;

/**
 * SDK对游戏提供的接口
 */
public interface MsdkInterface {
    /**
     * The only method taking an SJoyMsdkCallback, so init, login, switch, pay and exit results
     * reach the game through the callback given here.
     */
    void doInit(Context context, String appKey, SJoyMsdkCallback callback);

    void userLogin(Context context);

    void userSwitch(Context context);

    void userPay(Context context, HashMap<String, String> payInfos);

    void doExitGame(Context context);

    void roleCreate(HashMap<String, String> roleInfos);

    void roleEnterGame(HashMap<String, String> roleInfos);

    void roleUpdate(HashMap<String, String> roleInfos);

    void roleUpgrade(HashMap<String, String> roleInfos);

    void submitExtendsInfo(String type, HashMap<String, String> infos);

    void callExtendsAPI(Bundle bundle);

    void openSdkCustomerService(Context context);

    void openSdkWebPage(Context context, String targetUrl, String type);

    /**
     * These take no Activity, only the event's own arguments.
     */
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void onWindowFocusChanged(boolean hasFocus);
}
