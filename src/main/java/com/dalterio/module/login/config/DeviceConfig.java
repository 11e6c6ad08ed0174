package com.dalterio.module.login.config;

/**
 * 设备检测结果
 */
public class DeviceConfig {
    /**
     * 模拟器检测判定为真机
     */
    public static boolean realDevice;
}
