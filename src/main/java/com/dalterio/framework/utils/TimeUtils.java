/*
 * Keeps one static offset between server time and local time. setServerTime records it, and now
 * and getTimestamp apply it. loadTime turns an elapsed span into a relative-time label and
 * delivers it on the main thread. Until a positive server time arrives, the offset is 0 and local
 * time is used.
 */
package com.dalterio.framework.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 时间工具：按服务器时间校正的当前时间
 */
public class TimeUtils {

    /** server time minus local time, in ms */
    private static long serverOffset = 0L;

    /**
     * Created when the class loads; callbacks from loadTime always run on the main thread,
     * whichever thread called it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface TimeCallback {
        void onTime(String time);
    }

    public static void setServerTime(long serverTimeMs) {
        // Zero or negative values are ignored, so the previous offset stays in effect.
        if (serverTimeMs > 0) {
            serverOffset = serverTimeMs - System.currentTimeMillis();
        }
    }

    /**
     * 当前时间(毫秒)
     */
    public static long now() {
        return System.currentTimeMillis() + serverOffset;
    }

    /**
     * 当前时间戳(秒)
     */
    public static long getTimestamp() {
        return now() / 1000;
    }

    /**
     * 把一个过去的时间(毫秒)转为"多久之前"的文字，在主线程回调
     */
    public static void loadTime(Context context, long timeMs, final TimeCallback callback) {
        // The label is computed on the calling thread at call time; only the callback is posted.
        // The context argument is not used.
        final String text = formatAgo(now() - timeMs);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onTime(text);
            }
        });
    }

    private static String formatAgo(long elapsedMs) {
        // Future times clamp to 0, which gives the just-now label. For example, 3,900,000 ms is 65
        // minutes, which is 1 hour; 90,000,000 ms is 1500 minutes, 25 hours, which is 1 day.
        long minutes = Math.max(0, elapsedMs) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        return (hours / 24) + "天前";
    }
}
