package com.dalterio.module.track;

import android.content.Context;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.http.HttpClient;
import com.dalterio.framework.http.RequestUrlBuilder;

import java.util.HashMap;

/**
 * Platform requests of TrackFacade: the help entry lookup (its JSON carries the help "id") and the
 * report of an answer that could not be parsed.
 */
class TrackHttp {

    private static final String HELP_URL = "https://gamesdk.example/sdk/v1/help/entry";
    private static final String FORMAT_ERROR_URL = "https://gamesdk.example/sdk/v1/report/format_error";

    static void report(Context context, RSHttpCallback callback) {
        HttpClient.post(HELP_URL, RequestUrlBuilder.addSignedParams(context, new HashMap<String, String>()), callback);
    }

    static void reportFormatError(Context context, String body, RSHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("content", body == null ? "" : body);
        HttpClient.post(FORMAT_ERROR_URL, RequestUrlBuilder.addSignedParams(context, params), callback);
    }
}
