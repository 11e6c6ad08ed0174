/*
 * Builds and sends an HTTP HEAD request with optional query parameters and headers, reporting the
 * outcome to a StringCallback on the main thread. execute turns the URL and params into an
 * HttpUrl, adds each header and hands the request to OpenClient.newCall. OpenClient may redirect
 * the request to the sdk.server base before it is enqueued. The OkHttp call and response are
 * wrapped in the SDK's Call and Response types before they reach the callback.
 */
package com.dalterio.open.http.okgo.request;

import com.dalterio.open.OpenClient;
import com.dalterio.open.http.okgo.callback.StringCallback;
import com.dalterio.open.http.okgo.model.HttpHeaders;
import com.dalterio.open.http.okgo.model.HttpParams;
import com.dalterio.open.http.okhttp3.Call;
import com.dalterio.open.http.okhttp3.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A HEAD request; params go in the query.
 */
public class HeadRequest {

    private final String url;
    /**
     * Both maps start empty and can be swapped out whole; execute reads them, so passing null to
     * either setter makes execute fail.
     */
    private HttpHeaders headers = new HttpHeaders();
    private HttpParams params = new HttpParams();

    public HeadRequest(String url) {
        this.url = url;
    }

    public HeadRequest headers(HttpHeaders headers) {
        this.headers = headers;
        return this;
    }

    public HeadRequest params(HttpParams params) {
        this.params = params;
        return this;
    }

    public void execute(final StringCallback callback) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, and that happens on the
        // caller's thread before anything is enqueued.
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
            // addQueryParameter encodes each key and value and appends them in the map's insertion
            // order after any query already in the URL.
            httpUrl.addQueryParameter(e.getKey(), e.getValue());
        }
        Request.Builder request = new Request.Builder().url(httpUrl.build()).head();
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
            // header() replaces any earlier value for the same name, so each name ends up with one
            // value.
            request.header(e.getKey(), e.getValue());
        }
        OpenClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                final Call c = new Call(call);
                // A network failure gives onError a null response, which is how the callback tells
                // it apart from an HTTP error.
                OpenClient.runOnMain(() -> callback.onError(c, null, e));
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                final Call c = new Call(call);
                // try-with-resources closes the response on every path, including when reading the
                // body throws.
                try (okhttp3.Response r = response) {
                    final Response res = new Response(r);
                    if (r.isSuccessful()) {
                        // A HEAD answer carries no body, so this text is normally empty.
                        final String body = r.body().string();
                        OpenClient.runOnMain(() -> callback.onSuccess(body, c, res));
                    } else {
                        // Non-2xx answers become an IOException whose message is the code and
                        // reason, for example "404 Not Found", and are passed to onError along
                        // with the response.
                        final IOException e = new IOException(r.code() + " " + r.message());
                        OpenClient.runOnMain(() -> callback.onError(c, res, e));
                    }
                } catch (IOException e) {
                    // A body read failure goes down the network-failure path, so onError receives
                    // a null response there as well.
                    onFailure(call, e);
                }
            }
        });
    }
}
