package com.dalterio.framework.config;

/**
 * 运行时下发的SDK设置
 */
public class SdkSettings {
    /**
     * The app key in a mutable static field; it stays null until some code assigns it.
     */
    public static String sdkAppKey;
}
