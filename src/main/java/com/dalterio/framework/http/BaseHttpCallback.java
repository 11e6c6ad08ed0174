/*
 * Turns a raw JSON response text into an HttpResponse and routes it. Code 200 goes to
 * onDataReceived. Any other code, a parse failure, an empty body, and transport failures arriving
 * through onFail all go to handleError.
 */
package com.dalterio.framework.http;

import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json Result Process Callback
 */
public abstract class BaseHttpCallback implements RSHttpCallback {
    public static final int PARSE_ERROR_CODE = 1001;
    public abstract void handleError(int code, String msg);

    /**
     * Optional hook that runs after parsing and before the code check, for error codes as well as
     * 200.
     */
    public void onParsed(HttpResponse httpResponse) {

    }

    public abstract void onDataReceived(HttpResponse httpResponse) throws UnsupportedEncodingException, JSONException;

    @Override
    public void onFail(int code, String msg) {
        handleError(code, msg);
    }

    @Override
    public void onSuccess(String response) {
        String errorMessage;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                HttpResponse httpResponse = new HttpResponse();
                // code, msg and data are all required. A missing field throws JSONException, which
                // is reported as PARSE_ERROR_CODE.
                httpResponse.code = obj.getInt("code");
                httpResponse.msg = obj.getString("msg");
                httpResponse.data = obj.getString("data");
                httpResponse.fillReaderNames();
                onParsed(httpResponse);
                if (httpResponse.code == 200) {
                    onDataReceived(httpResponse);
                } else {
                    handleError(httpResponse.code, httpResponse.msg);
                }
                return;
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
                errorMessage = e.toString();
            }
        } else {
            errorMessage = "http response data is null.";
        }
        handleError(PARSE_ERROR_CODE, errorMessage);
    }
}
