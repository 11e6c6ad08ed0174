package com.dalterio.module.floatwindow.data;

/**
 * Unread flag of the customer-service item.
 */
public class ChatConfig {

    public static boolean unread;

    public static boolean hasUnread() {
        return unread;
    }
}
