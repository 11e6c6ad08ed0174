package com.dalterio.module.floatwindow.data;

/**
 * Unread flags of the items inside the "more" page.
 */
public class ChatStatus {

    public static boolean serviceUnread;

    public static boolean giftUnread;

    public static boolean messageUnread;

    public static boolean hasUnread() {
        return serviceUnread || giftUnread || messageUnread;
    }
}
