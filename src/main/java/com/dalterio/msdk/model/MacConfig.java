/*
 * Builds a MacBean from the config's platform section, or returns null when that section is
 * absent.
 */
package com.dalterio.msdk.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * 读取平台配置，无配置时为 null
 */
public class MacConfig {

    public static MacBean initConfig(Context context) {
        JSONObject platform = MAppConfig.readSection(context, "platform");
        if (platform == null) {
            return null;
        }
        MacBean bean = new MacBean();
        // optInt gives 0 for a missing or non-numeric key, so an empty platform section still
        // yields a bean with both values 0.
        bean.setLoggerSwitch(platform.optInt("logger_switch"));
        bean.setShowExit(platform.optInt("show_exit"));
        return bean;
    }
}
