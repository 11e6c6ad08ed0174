/*
 * Sends form POSTs and query GETs through OpenClient and reports the outcome of each enqueued
 * request to an OpenCallBack via OpenClient.runOnMain. post and get build the request, then send
 * adds the headers, enqueues it and maps the reply. A 2xx reply gives onSuccess with the body, any
 * other status gives onFail with the HTTP code, and a transport or body-read error gives onFail
 * with code 0. init and initDebug only set OpenClient's debug flag.
 */
package com.dalterio.open.main;

import android.app.Application;

import com.dalterio.open.OpenClient;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POST and query GET over OkHttp; results arrive on the main thread.
 */
public class OpenHttpUtils {

    /**
     * getInstance always returns this instance, and the class has no fields, so requests share no
     * state.
     */
    private static final OpenHttpUtils INSTANCE = new OpenHttpUtils();

    public static OpenHttpUtils getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        OpenClient.setDebug(false);
    }

    public void initDebug(Application application) {
        OpenClient.setDebug(true);
    }

    public void post(String url, Map<String, String> params, Map<String, String> headers, OpenCallBack callBack) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value becomes an empty field instead of being dropped, and a null params
                // map sends an empty form.
                body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        send(new Request.Builder().url(url).post(body.build()), headers, callBack);
    }

    public void get(String url, Map<String, String> params, Map<String, String> headers, OpenCallBack callBack) {
        // HttpUrl.get throws at once on a malformed url, before any request is made or any
        // callback runs.
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                httpUrl.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        send(new Request.Builder().url(httpUrl.build()).get(), headers, callBack);
    }

    private void send(Request.Builder request, Map<String, String> headers, final OpenCallBack callBack) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                request.header(e.getKey(), e.getValue());
            }
        }
        OpenClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text null rather than
                // passing null to onFail.
                OpenClient.runOnMain(() -> callBack.onFail(0, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The try-with-resources closes the response on every path. A body read that fails
                // goes to onFailure and is reported with code 0.
                try (Response r = response) {
                    final String body = r.body().string();
                    if (r.isSuccessful()) {
                        OpenClient.runOnMain(() -> callBack.onSuccess(body));
                    } else {
                        final int code = r.code();
                        // For example, status 404 with reason Not Found gives code 404 and msg
                        // "404 Not Found".
                        final String msg = code + " " + r.message();
                        OpenClient.runOnMain(() -> callBack.onFail(code, msg));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    public interface OpenCallBack {
        void onSuccess(String data);

        void onFail(int code, String msg);
    }
}
