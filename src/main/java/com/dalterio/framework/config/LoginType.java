/*
 * Login type tags; "platform" is the only one defined.
 */
package com.dalterio.framework.config;

/**
 * 登录类型
 */
public class LoginType {
    public static final String PLATFORM = "platform";
}
