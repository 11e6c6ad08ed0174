package com.dalterio.module.trackcore;

import org.json.JSONException;

/**
 * Result of one tracking POST: the response body on an HTTP answer, or a transport failure.
 */
public interface RastarTrackHttpCallback {

    void onSuccess(String response) throws JSONException;

    void onFail(int code, String errorMsg);
}
