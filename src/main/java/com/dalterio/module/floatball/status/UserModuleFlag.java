package com.dalterio.module.floatball.status;

import com.dalterio.module.floatwindow.state.ModuleFlags;

/**
 * Unread mark of the "my" side item: the profile or the account safety still asks for attention.
 */
public class UserModuleFlag {

    public static boolean hasUnread() {
        return ModuleFlags.needBindReminder() || (!ModuleFlags.profileComplete && !ModuleFlags.profileVisited);
    }
}
