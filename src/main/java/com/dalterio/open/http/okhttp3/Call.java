package com.dalterio.open.http.okhttp3;

/**
 * The call a request ran as, handed to callbacks.
 */
public class Call {

    private final okhttp3.Call call;

    public Call(okhttp3.Call call) {
        this.call = call;
    }
}
