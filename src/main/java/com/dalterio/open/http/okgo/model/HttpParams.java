package com.dalterio.open.http.okgo.model;

import java.util.LinkedHashMap;

/**
 * Query parameters of a request, in insertion order.
 */
public class HttpParams {

    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        urlParamsMap.put(key, value);
    }
}
