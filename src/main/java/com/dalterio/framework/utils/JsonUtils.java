/*
 * Null-tolerant JSON readers: a null object or missing key yields "", 0, 0L or null, and the opt
 * methods coerce numeric strings.
 */
package com.dalterio.framework.utils;

import org.json.JSONObject;

/**
 * JSON取值，缺失或类型不符时返回默认值
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }

    /**
     * A value that is not numeric yields 0; a numeric string such as "12" reads as 12.
     */
    public static int getInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key, 0);
    }

    public static long getLong(JSONObject json, String key) {
        return json == null ? 0L : json.optLong(key, 0L);
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }
}
