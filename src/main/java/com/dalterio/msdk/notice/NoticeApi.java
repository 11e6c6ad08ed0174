/*
 * Fetches the notice or user-agreement text with a GET request. The answer goes unchanged to the
 * caller's callback.
 */
package com.dalterio.msdk.notice;

import android.content.Context;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.http.HttpClient;
import com.dalterio.framework.http.RequestUrlBuilder;

import java.util.HashMap;

/**
 * 公告/用户协议
 */
public class NoticeApi {

    /**
     * 应答 data {"state", "title", "content"}，state 为 1 时弹出协议
     */
    public static void fetchNotice(Context context, RSHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The map starts empty, so only what addSignedParams puts in it is sent with the request.
        RequestUrlBuilder.addSignedParams(context, params);
        HttpClient.get(ApiUrls.NOTICE_URL, params, callback);
    }
}
