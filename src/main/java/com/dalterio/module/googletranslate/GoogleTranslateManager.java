/*
 * Sends detect, supported-language and translate requests to the translation service and hands one
 * string per call to a GoogleTranslateListener. Each public method fills a fresh parameter map and
 * supplies a ResultReader that picks its answer out of the response's "data" object. request adds
 * the API key, posts to the base URL plus a path, and turns parse errors, a null reader result and
 * HTTP failures into onFailed. The shared instance holds no per-call state, so calls may overlap.
 */
package com.dalterio.module.googletranslate;

import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.ApiUrls;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.framework.http.HttpClient;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text translation through the translation REST service (v2), keyed with SdkConfig.googleApiKey.
 */
public class GoogleTranslateManager {

    private static GoogleTranslateManager instance;

    private GoogleTranslateManager() {
    }

    /**
     * Creates the instance on first use; synchronized so that two first callers cannot each build
     * one.
     */
    public static synchronized GoogleTranslateManager getInstance() {
        if (instance == null) {
            instance = new GoogleTranslateManager();
        }
        return instance;
    }

    /**
     * Answers the language code of text, e.g. "en".
     */
    public void googleDetectLanguage(String text, final GoogleTranslateListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("q", text);
        request("/detect", params, listener, new ResultReader() {
            @Override
            public String read(JSONObject data) throws JSONException {
                // Takes the language of the first detection of the first text; a response without
                // that nesting throws JSONException, which request reports as a parse error.
                return data.getJSONArray("detections").getJSONArray(0).getJSONObject(0).getString("language");
            }
        });
    }

    /**
     * Answers the name, in displayLanguage, of language when the service supports it, else fails.
     */
    public void googleCheckSupportLanguage(final String language, String displayLanguage,
                                           final GoogleTranslateListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("target", displayLanguage);
        request("/languages", params, listener, new ResultReader() {
            @Override
            public String read(JSONObject data) throws JSONException {
                JSONArray languages = data.getJSONArray("languages");
                // Matches the code case-insensitively, e.g. "EN" finds an item whose language is
                // "en"; when an item has no name, optString falls back to the code itself.
                for (int i = 0; i < languages.length(); i++) {
                    JSONObject item = languages.getJSONObject(i);
                    if (item.getString("language").equalsIgnoreCase(language)) {
                        return item.optString("name", language);
                    }
                }
                // No match yields null, which request turns into onFailed("unsupported language")
                // instead of onSuccess.
                return null;
            }
        });
    }

    /**
     * Translates text from source (empty: detected) into target.
     */
    public void googleTranslate(String text, String source, String target, final GoogleTranslateListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("q", text);
        params.put("target", target);
        // An empty or null source is left out, so the service detects the source language itself.
        if (!TextUtils.isEmpty(source)) {
            params.put("source", source);
        }
        params.put("format", "text");
        // The empty path posts translation requests to the base URL itself.
        request("", params, listener, new ResultReader() {
            @Override
            public String read(JSONObject data) throws JSONException {
                return data.getJSONArray("translations").getJSONObject(0).getString("translatedText");
            }
        });
    }

    /**
     * Turns the response's "data" object into the listener's result; null means there is no usable
     * answer.
     */
    private interface ResultReader {
        String read(JSONObject data) throws JSONException;
    }

    private void request(String path, HashMap<String, String> params, final GoogleTranslateListener listener,
                         final ResultReader reader) {
        // The key goes into the caller's map, so the map passed in is changed by this call.
        params.put("key", SdkConfig.googleApiKey);
        HttpClient.post(ApiUrls.GOOGLE_TRANSLATE_URL + path, params, new RSHttpCallback() {
            @Override
            public void onSuccess(String content) {
                String result;
                try {
                    // A body that is not JSON or lacks "data" throws here as well, so every
                    // malformed answer ends in one onFailed with the parser message.
                    result = reader.read(new JSONObject(content).getJSONObject("data"));
                } catch (JSONException e) {
                    listener.onFailed("translate response parse error: " + e.getMessage());
                    return;
                }
                if (result == null) {
                    listener.onFailed("unsupported language");
                } else {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Network and HTTP failures pass through with the message only; the code is
                // dropped.
                listener.onFailed(msg);
            }
        });
    }
}
