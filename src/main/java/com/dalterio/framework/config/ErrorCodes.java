/*
 * String tags naming which response failed to parse, sent as-is when the error is reported.
 */
package com.dalterio.framework.config;

/**
 * 响应解析失败上报标识
 */
public class ErrorCodes {
    public static final String PARSE_ERROR = "parse_error";
    public static final String PWD_VERIFY_PARSE_ERROR = "pwd_verify_parse_error";
    public static final String CHECK_PWD_PARSE_ERROR = "check_pwd_parse_error";
}
