/*
 * The initializing flag and handler are static, so one init cycle runs at a time across instances.
 * setInitializing(false) cancels every pending timeout check on that main-thread handler. Each
 * attempt records its start and posts timeoutCheck after 15 s. The deadline counts from the later
 * of that start and lastResumeTime.
 */
package com.dalterio.msdk.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.model.bean.AppBean;

/**
 * 驱动平台初始化：start 调起 Callback.onRetry，超时未完成则重试，重试用尽报告 onInitFail。
 * 初始化结果由 MsdkManager 通过 setInitializing(false) 告知。
 */
public class InitHelper {

    public interface Callback {
        void onRetry();
    }

    private static final long TIMEOUT_MS = 15000L;
    private static final int MAX_RETRY = 2;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean initializing = false;

    public static boolean destroyed = false;
    /**
     * 游戏最近一次回到前台的时间；在后台的时间不计入超时
     */
    public static long lastResumeTime = 0L;

    private final SJoyMsdkCallback sdkCallback;
    private final Callback callback;
    private boolean enabled = false;
    private int retries;
    private long startTime;

    public InitHelper(Context context, AppBean appBean, MacBean macBean, SJoyMsdkCallback sdkCallback, Callback callback) {
        this.sdkCallback = sdkCallback;
        this.callback = callback;
        // Resets the static destroyed flag, so a new helper can start after an earlier one was
        // destroyed.
        destroyed = false;
    }

    public static void setInitializing(boolean value) {
        initializing = value;
        // false ends the cycle and drops pending checks; true only sets the flag, which blocks
        // start.
        if (!value) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 未启用、已销毁或正在初始化时不做任何事
     */
    public void start() {
        if (!enabled || destroyed || initializing) {
            return;
        }
        // Set before the first attempt, so a start call made from onRetry returns at once.
        initializing = true;
        retries = 0;
        attempt();
    }

    private void attempt() {
        startTime = System.currentTimeMillis();
        handler.postDelayed(timeoutCheck, TIMEOUT_MS);
        callback.onRetry();
    }

    private final Runnable timeoutCheck = new Runnable() {
        @Override
        public void run() {
            if (!initializing || destroyed) {
                return;
            }
            // Example: startTime 1000 and lastResumeTime 8000 give a deadline of 23000. A check
            // run at 16000 gets left = 7000 and re-posts itself for 7000 ms.
            long left = Math.max(startTime, lastResumeTime) + TIMEOUT_MS - System.currentTimeMillis();
            if (left > 0) {
                handler.postDelayed(this, left);
            } else if (enabled && retries < MAX_RETRY) {
                retries++;
                attempt();
            } else {
                // initializing stays true after this, so start() keeps returning until
                // setInitializing(false) is called.
                sdkCallback.onInitFail("init fail. timeout.");
            }
        }
    };
}
