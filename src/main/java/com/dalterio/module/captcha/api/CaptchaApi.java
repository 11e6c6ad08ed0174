/*
 * Sends the captcha requests. Each public method starts from the same base map of action and
 * device id, adds its own fields, and calls post. post signs the finished map and sends it. The
 * reply's data string is flattened into a Bundle by toBundle before it reaches the
 * CaptchaCallback. Failures reach onError with the code and message as given.
 */
package com.dalterio.module.captcha.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.device.DeviceIdProvider;
import com.dalterio.framework.http.BaseHttpCallback;
import com.dalterio.framework.http.HttpClient;
import com.dalterio.framework.http.HttpResponse;
import com.dalterio.framework.http.RequestUrlBuilder;
import com.dalterio.module.captcha.CaptchaCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Captcha requests. Each reply's data object is handed to the callback as a Bundle (numbers as
 * int, everything else as String); error codes pass through unchanged.
 */
public class CaptchaApi {

    /**
     * Asks whether the action needs a captcha: vcaptcha (0 = none), capt_type and capt_token.
     */
    public static void queryCaptchaType(Context context, String action, String payload, CaptchaCallback callback) {
        HashMap<String, String> params = baseParams(context, action);
        // A null payload is sent as an empty string, so the "data" key is always present.
        params.put("data", payload == null ? "" : payload);
        post(context, ApiUrls.CAPTCHA_TYPE_URL, params, callback);
    }

    /**
     * Slider images: bg_img and cover_img (URLs).
     */
    public static void fetchSliderCaptcha(Context context, String action, String token, CaptchaCallback callback) {
        HashMap<String, String> params = baseParams(context, action);
        params.put("capt_token", token);
        post(context, ApiUrls.CAPTCHA_SLIDER_URL, params, callback);
    }

    public static void verifySlide(Context context, String action, String token, int endX, float trackWidth, CaptchaCallback callback) {
        HashMap<String, String> params = baseParams(context, action);
        params.put("capt_token", token);
        // Position and width are sent as decimal strings: endX 120 and trackWidth 300.0f become
        // "120" and "300.0".
        params.put("x", String.valueOf(endX));
        params.put("width", String.valueOf(trackWidth));
        post(context, ApiUrls.CAPTCHA_SLIDER_VERIFY_URL, params, callback);
    }

    /**
     * Graphic captcha: graph_image (data URI) and captcha_input_tips.
     */
    public static void fetchGraphCaptcha(Context context, String action, String token, CaptchaCallback callback) {
        HashMap<String, String> params = baseParams(context, action);
        params.put("capt_token", token);
        post(context, ApiUrls.CAPTCHA_GRAPH_URL, params, callback);
    }

    public static void verifyCaptcha(Context context, String action, String token, String text, CaptchaCallback callback)
            throws UnsupportedEncodingException {
        HashMap<String, String> params = baseParams(context, action);
        params.put("capt_token", token);
        // The typed text is URL-encoded as UTF-8 before it goes into the map. Java requires every
        // platform to support UTF-8, so the declared exception does not arise for this charset.
        params.put("code", URLEncoder.encode(text, "UTF-8"));
        post(context, ApiUrls.CAPTCHA_GRAPH_VERIFY_URL, params, callback);
    }

    /**
     * Fields shared by every captcha request; callers add capt_token or data afterwards.
     */
    private static HashMap<String, String> baseParams(Context context, String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("device_id", DeviceIdProvider.getInstance().getDeviceId(context));
        return params;
    }

    private static void post(Context context, String url, HashMap<String, String> params, final CaptchaCallback callback) {
        // Signing runs last, after every request-specific field is already in the map.
        RequestUrlBuilder.addSignedParams(context, params);
        HttpClient.post(url, params, new BaseHttpCallback() {
            @Override
            public void onDataReceived(HttpResponse response) throws JSONException {
                // A JSONException from toBundle propagates out of onDataReceived instead of
                // reaching the callback here.
                callback.onSuccess(toBundle(response.data));
            }

            @Override
            public void handleError(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Copies the top-level fields of the data object into a Bundle; null or empty data gives an
     * empty Bundle. Only Integer values stay int, and everything else goes through String.valueOf.
     * For example {"vcaptcha":1,"capt_token":"t","ok":true,"w":1.5} gives int 1, "t", "true" and
     * "1.5". A number too large for int is parsed as Long and so becomes a String.
     */
    private static Bundle toBundle(String data) throws JSONException {
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(data)) {
            return bundle;
        }
        JSONObject object = new JSONObject(data);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }
}
