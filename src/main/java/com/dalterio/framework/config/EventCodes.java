/*
 * Event tags reported when pay data or a role's creation time fails to parse.
 */
package com.dalterio.framework.config;

/**
 * 错误事件上报标识
 */
public class EventCodes {
    public static final String PAY_DATA_PARSE_ERROR = "pay_data_parse_error";
    public static final String ROLE_CREATE_TIME_PARSE_ERROR = "role_create_time_parse_error";
}
