/*
 * String tags for login flows and for reporting parse errors. Code comparing flows depends on
 * these exact values.
 */
package com.dalterio.framework.config;

/**
 * 常量: 登录流程标识与解析失败上报标识
 */
public class Constants {
    public static final String SMS_CODE_LOGIN_FLOW = "sms_code_login";
    public static final String PASSWORD_LOGIN_FLOW = "password_login";
    public static final String SMS_LOGIN_FLOW = "sms_login";
    public static final String REGISTER_LOGIN_FLOW = "register_login";
    /**
     * Same string as LoginConstants.ACTION_LOCAL_NUMBER_LOGIN, so a value alone cannot tell the
     * flow tag from the action tag.
     */
    public static final String LOCAL_NUMBER_LOGIN_FLOW = "local_number_login";

    public static final String FIND_PWD_PARSE_ERROR_TRACK = "find_pwd_parse_error";
    public static final String BIND_PARSE_ERROR_TRACK = "bind_parse_error";
    public static final String REGISTER_PARSE_ERROR_TRACK = "register_parse_error";
}
