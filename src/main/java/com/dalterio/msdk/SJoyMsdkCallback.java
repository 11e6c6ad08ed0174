/*
 * Gives each SDK operation a success and a failure method. Init, logout and exit successes carry
 * no data; login, switch and pay successes carry a Bundle. Failures carry a message, except
 * onExitGameFail.
 */
package com.dalterio.msdk;

import android.os.Bundle;

/**
 * 游戏接收SDK结果的回调
 */
public interface SJoyMsdkCallback {
    void onInitSuccess();

    void onInitFail(String message);

    void onLoginSuccess(Bundle bundle);

    void onLoginFail(String message);

    void onUserSwitchSuccess(Bundle bundle);

    void onUserSwitchFail(String message);

    void onLogoutSuccess();

    void onLogoutFail(String message);

    void onPaySuccess(Bundle bundle);

    void onPayFail(String message);

    void onExitGameSuccess();

    void onExitGameFail();
}
