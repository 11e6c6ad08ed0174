package com.dalterio.module.floatwindow.data;

/**
 * Unread flag of the message item.
 */
public class MessageState {

    public static boolean unread;

    public static boolean hasUnread() {
        return unread;
    }
}
