package com.dalterio.module.trackcore.util;

/**
 * Clock corrected by the server time: keeps the offset between the server and this device.
 */
public final class ServerTime {

    private static volatile long offsetMs;

    private ServerTime() {
    }

    public static void setServerTime(long serverTimeMs) {
        offsetMs = serverTimeMs - System.currentTimeMillis();
    }

    /**
     * @return the server's current time in milliseconds
     */
    public static long getServerTime() {
        return System.currentTimeMillis() + offsetMs;
    }
}
