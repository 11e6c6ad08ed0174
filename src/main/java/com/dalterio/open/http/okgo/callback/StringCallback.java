package com.dalterio.open.http.okgo.callback;

import com.dalterio.open.http.okhttp3.Call;
import com.dalterio.open.http.okhttp3.Response;

/**
 * Receives a request's body as text on the main thread; response is null when none came.
 */
public abstract class StringCallback {

    public abstract void onSuccess(String s, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }
}
