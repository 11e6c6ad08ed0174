/*
 * Copies the show_wx and show_qq flags from the config's umeng section into the static fields. A
 * missing section or a missing key leaves the matching flag false, because optBoolean gives false
 * for an absent key.
 */
package com.dalterio.msdk.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * 第三方登录配置：登录页与账号页按此显示微信/QQ入口
 */
public class MUmengConfig {
    public static boolean isShowWX = false;
    public static boolean isShowQQ = false;

    public static void initPlatformUmengConfig(Context context) {
        JSONObject umeng = MAppConfig.readSection(context, "umeng");
        isShowWX = umeng != null && umeng.optBoolean("show_wx");
        isShowQQ = umeng != null && umeng.optBoolean("show_qq");
    }
}
