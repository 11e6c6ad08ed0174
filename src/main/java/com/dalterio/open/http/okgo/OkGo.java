package com.dalterio.open.http.okgo;

import com.dalterio.open.http.okgo.request.HeadRequest;

/**
 * Entry of the request builders.
 */
public class OkGo {

    public static HeadRequest head(String url) {
        return new HeadRequest(url);
    }
}
