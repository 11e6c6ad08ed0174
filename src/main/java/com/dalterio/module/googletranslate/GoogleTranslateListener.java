package com.dalterio.module.googletranslate;

/**
 * Result of a translation call, handed to the game.
 */
public interface GoogleTranslateListener {

    void onSuccess(String result);

    void onFailed(String msg);
}
