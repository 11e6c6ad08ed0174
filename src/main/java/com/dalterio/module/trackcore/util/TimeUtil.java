package com.dalterio.module.trackcore.util;

public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * @return the server-corrected time in seconds, sent as a request's "tm"
     */
    public static long getTimestamp() {
        return ServerTime.getServerTime() / 1000;
    }
}
