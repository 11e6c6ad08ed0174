package com.dalterio.module.trackcore.cache;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.util.TrackLog;
import com.dalterio.open.main.OpenHttpUtils;

import org.json.JSONException;

import java.util.HashMap;

/**
 * Form POST of the tracking layer over the shared open HTTP call. An HTTP answer goes to
 * onSuccess with its body, a transport or HTTP error to onFail.
 */
public class HttpPoster {

    public static void post(String url, HashMap<String, String> params, HashMap<String, String> headers,
                            final RastarTrackHttpCallback callback) {
        OpenHttpUtils.getInstance().post(url, params, headers == null ? new HashMap<String, String>() : headers,
                new OpenHttpUtils.OpenCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            callback.onSuccess(data);
                        } catch (JSONException e) {
                            TrackLog.debug("track response parse error: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        callback.onFail(code, msg);
                    }
                });
    }
}
