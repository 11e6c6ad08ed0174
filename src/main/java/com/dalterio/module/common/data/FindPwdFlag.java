package com.dalterio.module.common.data;

/**
 * Set once a find-password request has been started.
 */
public class FindPwdFlag {
    public static boolean enabled = false;
}
