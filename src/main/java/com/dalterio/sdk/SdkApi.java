/*
 * Declares the SDK's entry points, which are init with a text debug flag, login, account switch,
 * pay with a PayInfo order, exit, and logout with a separately set callback. It also declares game
 * info given as PayInfoDefaults and the Activity events to forward.
 */
package com.dalterio.sdk;

import android.content.Context;
import android.content.Intent;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.sdk.pay.PayInfo;
import com.dalterio.sdk.pay.PayInfoDefaults;

/**
 * The calls the platform bridge makes on the SDK's own flow.
 */
public interface SdkApi {

    void init(Context context, String debug, RSResultCallback callback);

    void login(Context context, RSActionCallback callback);

    void switchAccount(Context context, RSActionCallback callback);

    void pay(Context context, PayInfo payInfo, RSActionCallback callback);

    void exitGame(Context context, RSActionCallback callback);

    void logout();

    void setLogoutCallback(RSResultCallback logoutCallback);

    void setGameInfo(PayInfoDefaults info);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent();

    void onDestroy();
}
