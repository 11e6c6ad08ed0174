package com.dalterio.module.floatwindow.data;

/**
 * Unread flag of the gift item.
 */
public class GifState {

    public static boolean unread;

    public static boolean hasUnread() {
        return unread;
    }
}
