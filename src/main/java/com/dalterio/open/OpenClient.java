package com.dalterio.open;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The one HTTP call every open-layer request goes through. When the system property
 * {@code sdk.server} is set (e.g. {@code http://127.0.0.1:8080}), each request goes to that base
 * with the URL's own path and query; unset, URLs go out as written.
 */
public final class OpenClient {

    public static final String SERVER_PROPERTY = "sdk.server";

    private static volatile boolean debug;
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Request request = chain.request();
                okhttp3.Response response = chain.proceed(request);
                if (debug) {
                    Log.d("OpenHttp", request.method() + " " + request.url() + " -> " + response.code());
                }
                return response;
            })
            .build();

    private OpenClient() {
    }

    public static Call newCall(Request request) {
        return CLIENT.newCall(request.newBuilder().url(route(request.url())).build());
    }

    static HttpUrl route(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        String query = url.encodedQuery();
        return HttpUrl.get(base + url.encodedPath() + (query == null ? "" : "?" + query));
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void runOnMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
