/*
 * String tags for login actions. ACTION_LOCAL_NUMBER_LOGIN has the same value as
 * Constants.LOCAL_NUMBER_LOGIN_FLOW.
 */
package com.dalterio.framework.config;

/**
 * 登录动作标识
 */
public class LoginConstants {
    public static final String ACTION_AUTO_LOGIN = "auto_login";
    public static final String ACTION_LOCAL_NUMBER_LOGIN = "local_number_login";
    public static final String ACTION_PASSWORD_STATE = "password_state";
    public static final String ACTION_CHECK_PASSWORD = "check_password";
}
