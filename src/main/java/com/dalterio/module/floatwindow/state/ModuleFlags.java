package com.dalterio.module.floatwindow.state;

/**
 * Bind and reminder state of the signed-in account.
 */
public class ModuleFlags {

    public static boolean visitorFlag;

    public static boolean hasMobile;

    public static boolean hasId;

    public static boolean bindComplete;

    public static boolean profileComplete;

    public static boolean profileVisited;

    public static boolean phoneEntryVisited;

    public static boolean verifyEntryVisited;

    public static boolean accountSecured;

    /**
     * The safety reminder stays until the account is bound or secured, or both safety entries were
     * opened.
     */
    public static boolean needBindReminder() {
        return !bindComplete && !accountSecured && !(phoneEntryVisited && verifyEntryVisited);
    }
}
