/*
 * Callback contract for the game's lifecycle. It mirrors the Activity events plus new intents,
 * activity results, permission results and configuration changes. Every method except
 * onRequestPermissionsResult also receives the Context the event came from.
 */
package com.dalterio.msdk.platform.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 游戏侧生命周期监听
 */
public interface GameLifeCycleLike {
    void onCreate(Context context);

    void onStart(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onReStart(Context context);

    void onDestroy(Context context);

    void onNewIntent(Context context, Intent intent);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void mOnConfigurationChanged(Context context, Configuration newConfig);
}
