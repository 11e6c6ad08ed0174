package com.dalterio.open.http.okhttp3;

/**
 * The status line of an answer, handed to callbacks.
 */
public class Response {

    private final int code;
    private final String message;

    public Response(okhttp3.Response response) {
        this.code = response.code();
        this.message = response.message();
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }
}
