package com.dalterio.module.login.session;

/**
 * 会话内的活动开关
 */
public class SessionData {
    /**
     * 红包活动开启时悬浮球使用红包图标
     */
    public static boolean redPacketEnabled;
}
