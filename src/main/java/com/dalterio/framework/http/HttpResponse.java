package com.dalterio.framework.http;

/**
 * 服务端响应 {code, msg, data}
 */
public class HttpResponse {
    public int code;
    public String msg;
    public String data;

    /** Readers' names: statusCode = code; message and extra = msg; body and content = data. */
    public int statusCode;
    public String message;
    public String extra;
    public String body;
    public String content;

    void fillReaderNames() {
        statusCode = code;
        message = msg;
        extra = msg;
        body = data;
        content = data;
    }
}
