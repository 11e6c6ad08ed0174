package com.dalterio.open.http.okgo.model;

import java.util.LinkedHashMap;

/**
 * Headers of a request, in insertion order.
 */
public class HttpHeaders {

    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        headersMap.put(key, value);
    }
}
