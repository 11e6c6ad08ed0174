/*
 * Sends the SDK's HTTP requests and adapts the transport callbacks to RSHttpCallback or
 * RSHttpHeadCallback. post and get follow one path: check the URL and params, log when enabled,
 * attach user-sdk-tag, hand off to OpenHttpUtils, and prefix failure messages. head builds an OkGo
 * HEAD request directly with a fixed header and reports the HTTP status code. Logging depends on a
 * static flag set through setDebugEnabled.
 */
package com.dalterio.framework.http;

import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.callback.RSHttpHeadCallback;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.open.http.okgo.OkGo;
import com.dalterio.open.http.okgo.callback.StringCallback;
import com.dalterio.open.http.okgo.model.HttpHeaders;
import com.dalterio.open.http.okgo.model.HttpParams;
import com.dalterio.open.http.okgo.request.HeadRequest;
import com.dalterio.open.http.okhttp3.Call;
import com.dalterio.open.http.okhttp3.Response;
import com.dalterio.open.main.OpenHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Http请求
 */
public class HttpClient {

    /**
     * When non-empty, this is sent as the user-sdk-tag header on every post and get request.
     * head never sends it.
     */
    public static String sdkTag = "";

    private static final String EMPTY_PARAM_MESSAGE = "请求参数不能为空";
    public static final String ERROR_HTTP = "Http Error!";
    public static final String ERROR_NOT_HTTP = "Request Fail:Not HttpException!";

    /**
     * Shared by all request methods. It is false until setDebugEnabled(true) is called, so nothing
     * is logged before then.
     */
    private static boolean debugEnabled = false;

    /**
     * @param url      Url
     * @param params   params
     * @param callback callback
     */
    public static void post(String url, HashMap<String, String> params, final RSHttpCallback callback) {
        // An empty URL or a null map fails at once with code 0, before any network work, while an
        // empty map is allowed. callback is invoked directly, so it must not be null.
        if (TextUtils.isEmpty(url) || params == null) {
            callback.onFail(0, EMPTY_PARAM_MESSAGE);
        } else {
            logHttp(">>>>>>>>>>[POST]{Request}: > " + url + "\n" + params.toString());
            HashMap<String, String> headers = new HashMap<>();
            if (!TextUtils.isEmpty(sdkTag)) {
                headers.put("user-sdk-tag", sdkTag);
            }
            OpenHttpUtils.getInstance().post(url, params, headers, new OpenHttpUtils.OpenCallBack() {
                @Override
                public void onFail(int code, String str) {
                    logHttp("<<<<<<<<<<[POST]{Fail}: > " + url + "\n" + str);
                    // The transport's code is passed through unchanged. Only the message gets the
                    // Chinese failure prefix.
                    callback.onFail(code, "网络请求失败:" + str);
                }

                @Override
                public void onSuccess(String data) {
                    logHttp("<<<<<<<<<<[POST]{Success}: > " + url + "\n" + data);
                    callback.onSuccess(data);
                }
            });
        }
    }

    /**
     * @param url      Url
     * @param params   params
     * @param callback callback
     */
    public static void get(String url, HashMap<String, String> params, final RSHttpCallback callback) {
        if (TextUtils.isEmpty(url) || params == null) {
            callback.onFail(0, EMPTY_PARAM_MESSAGE);
        } else {
            // appendQuery builds this URL only for the log line. The params themselves are handed
            // to OpenHttpUtils separately.
            logHttp(">>>>>>>>>>[GET]{Request}: > " + RequestUrlBuilder.appendQuery(url, params));
            HashMap<String, String> headers = new HashMap<>();
            if (!TextUtils.isEmpty(sdkTag)) {
                headers.put("user-sdk-tag", sdkTag);
            }
            OpenHttpUtils.getInstance().get(url, params, headers, new OpenHttpUtils.OpenCallBack() {
                @Override
                public void onFail(int code, String str) {
                    logHttp("<<<<<<<<<<[GET]{Fail}: > " + url + "\n" + str);
                    callback.onFail(code, "网络请求失败:" + str);
                }

                @Override
                public void onSuccess(String data) {
                    logHttp("<<<<<<<<<<[GET]{Success}: > " + url + "\n" + data);
                    callback.onSuccess(data);
                }
            });
        }
    }

    /**
     * @param url      Url
     * @param params   params
     * @param callback callback
     */
    public static void head(String url, HashMap<String, String> params, final RSHttpHeadCallback callback) {
        if (TextUtils.isEmpty(url) || params == null) {
            // Same precondition as post and get: fails at once with code 0.
            callback.onFail(0, EMPTY_PARAM_MESSAGE);
        } else {
            HttpParams httpParams = new HttpParams();
            // An empty map simply adds no parameters to the HEAD request.
            if (!params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    httpParams.put(entry.getKey(), entry.getValue());
                }
            }

            HttpHeaders headers = new HttpHeaders();
            // A marker header that only HEAD requests carry.
            headers.put("CK-Client-Op", "detectionNetwork");

            HeadRequest headRequest = OkGo.head(url).headers(headers).params(httpParams);
            headRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    // When response is null, the callback is not invoked at all on this path.
                    if (response != null) {
                        callback.onSuccess(response.code(), s);
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // The base handling runs first, then the failure is mapped. An HTTP response
                    // yields its status code and message; otherwise the code is 0 with
                    // ERROR_NOT_HTTP.
                    super.onError(call, response, e);
                    if (response != null) {
                        callback.onFail(response.code(), ERROR_HTTP + response.message());
                    } else {
                        callback.onFail(0, ERROR_NOT_HTTP);
                    }
                }
            });
        }
    }

    /**
     * Changes logging for every later post and get call. head never logs, so it is not affected.
     */
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    private static void logHttp(String message) {
        if (debugEnabled) {
            LogUtils.log("Http", message);
        }
    }
}
