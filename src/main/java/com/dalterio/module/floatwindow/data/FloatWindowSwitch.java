package com.dalterio.module.floatwindow.data;

import com.dalterio.module.floatball.status.UserModuleFlag;

/**
 * Decides whether the ball shows its red message point.
 */
public class FloatWindowSwitch {

    public static boolean isMessagePointEnabled() {
        return ChatStatus.hasUnread() || MessageState.hasUnread() || ChatConfig.hasUnread()
                || GifState.hasUnread() || UserModuleFlag.hasUnread();
    }
}
