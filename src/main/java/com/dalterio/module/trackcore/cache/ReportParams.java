/*
 * Builds the headers and the signed form parameters for every tracking POST. buildParams writes
 * event, tm, ver and data into the caller's map and trims every non-empty value. It then calls
 * signParams, which adds a lowercase MD5 "sign" computed over the sorted pairs and the stored app
 * key.
 */
package com.dalterio.module.trackcore.cache;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.settings.TrackPrefs;
import com.dalterio.module.trackcore.util.TimeUtil;
import com.dalterio.open.common.EncryptUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ReportParams {

    /**
     * Returns a new map on each call, so a caller can add headers without affecting other
     * requests.
     */
    public static HashMap<String, String> defaultHeaders() {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-RData-Ver", "1.1");
        return headers;
    }

    /**
     * Mutates and returns the map it is given; any keys already in it are trimmed and signed along
     * with the four added here.
     */
    public static HashMap<String, String> buildParams(Context context, HashMap<String, String> params, TrackInfos trackInfo, String data) {
        params.put("event", trackInfo.getTrackEvent());
        params.put("tm", TimeUtil.getTimestamp() + "");
        params.put("ver", "1.5");
        params.put("data", data);


        // Trimming happens before signing so that the signed string matches the values actually
        // sent; setValue during entrySet iteration is allowed because it changes no keys.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                entry.setValue(entry.getValue().trim());
            }
        }

        String appkey = TrackPrefs.getAppKey(context);

        signParams(params, appkey);

        return params;
    }

    // MD5 over the sorted non-empty "key=value&" pairs followed by the app key
    private static HashMap<String, String> signParams(HashMap<String, String> params, String appkey) {
        // A null map returns null, but buildParams always passes a map.
        if (params != null) {
            Set<String> keySet = params.keySet();
            String[] paramstr = new String[keySet.size()];
            int num = 0;
            for (String tk : keySet) {
                paramstr[num++] = tk;
            }
            // Keys are sorted in case-sensitive String order. Example: data=abc, event=login,
            // tm=123, ver=1.5 with app key K signs the string
            // "data=abc&event=login&tm=123&ver=1.5&K".
            Arrays.sort(paramstr);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < paramstr.length; i++) {
                String key = paramstr[i];
                String val = params.get(key);
                // Empty values are left out of the signed string but are still sent in the map.
                if (!TextUtils.isEmpty(val)) {
                    sb.append(key + "=" + val + "&");
                }
            }
            sb.append(appkey);
            String sign = EncryptUtils.encryptMD5ToString(sb.toString()).toLowerCase();
            // The sign entry is added after the string is built, so the signature never covers
            // itself on a fresh map.
            params.put("sign", sign);
            return params;
        }
        return null;
    }
}
