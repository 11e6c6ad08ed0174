/*
 * Writes debug logs under a fixed tag or a caller-given tag.
 */
package com.dalterio.framework.log;

import android.util.Log;

/**
 * SDK日志
 */
public class LogUtils {
    private static final String TAG = "RSDK";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // A null message is replaced by the text "null", so Log.d always receives a string.
        Log.d(tag, msg == null ? "null" : msg);
    }
}
