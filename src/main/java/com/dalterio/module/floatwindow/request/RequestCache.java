package com.dalterio.module.floatwindow.request;

import java.util.HashMap;

/**
 * Successful answers of the account queries, kept until the account changes.
 */
public class RequestCache {

    private static final HashMap<String, String> responses = new HashMap<>();

    static synchronized String get(String url) {
        return responses.get(url);
    }

    static synchronized void put(String url, String response) {
        responses.put(url, response);
    }

    public static synchronized void clear() {
        responses.clear();
    }
}
